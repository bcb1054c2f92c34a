/*
 * Lets the user preview a chosen video between two seek bar handles, pick a slowdown level, name
 * the output and have an ffmpeg command write a slowed copy under /sdcard/VideoSpeed/SlowMotion.
 * The name dialog's OK button checks free space and calls startConversion, which starts one thread
 * running runFfmpegConversion and another that polls the log at logPath every 300 ms to drive a
 * progress dialog and a notification. The worker hands its result back to the UI thread as
 * successCode or failureCode through mainHandler, which also handles cancelCode from the dialog.
 * On success the file goes to the media scanner and a popup shows its path; that popup's OK stores
 * the path in AppConfig.previewVideoPath and opens VideoPreViewActivity, after an interstitial ad
 * if one has loaded. AppConfig.selectedVideoPath, AppConfig.speedLevel, fileName and the paths set
 * in onCreate are shared state that must be in place before startConversion runs.
 */
package com.ixlador.videospeedfastslow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.a;
import com.netcompss.ffmpeg4android.b;
import com.netcompss.ffmpeg4android.c;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;

public class SlowMotionVideoActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Input size in KiB, set by the name dialog's OK handler just before the free-space check. A
     * missing file has length 0, so it gives 0 here.
     */
    long fileSizeKb;
    /**
     * inputPath is copied from AppConfig.selectedVideoPath in onCreate. fileName is the raw text
     * from the name dialog, without an extension. outputPath is built on the worker thread and
     * read on the UI thread only after mainHandler receives successCode.
     */
    String inputPath, outputPath, fileName;
    /**
     * Message what values for mainHandler: successCode and failureCode come from the worker thread
     * and cancelCode from the dialog's Cancel button.
     */
    private final int cancelCode = -1;
    private final int successCode = 0;
    private final int failureCode = 1;
    /**
     * Set when the loader throws the exception type a. It makes the status string a fixed text
     * that skips the log read, and it makes runFfmpegConversion return false.
     */
    private boolean validationFailed = false;
    /**
     * A new LoadJNI is made in each branch of runFfmpegConversion. The cancel path in mainHandler
     * calls a(Context) on whichever instance this field holds at that moment.
     */
    LoadJNI ffmpegLoader;
    Button processButton;
    String fileExtension;
    /**
     * All four paths are filled in onCreate. filesDirPath is the app's private files directory
     * with a trailing slash. videoKitDir is a folder on external storage. logPath is filesDirPath
     * plus "vk.log", which both the worker thread and the progress thread read.
     */
    String filesDirPath = null;
    String videoKitDir = null;
    String tempInputPath = null;
    String logPath = null;
    /**
     * Stays null until the first startConversion and is replaced on each later call. That is why
     * mainHandler checks it before doing anything.
     */
    public ProgressDialog progressDialog;
    /**
     * Static and never changed, so each conversion posts under the same id and replaces the
     * notification left by an earlier run.
     */
    private static int notificationId = 0;
    /**
     * Both fields are filled by initNotification before the progress thread starts. That thread
     * then changes the builder's text and progress and re-posts it.
     */
    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;
    private AdView bannerAd;
    VideoView videoView;
    /**
     * Its left and right handles bound preview playback only; the ffmpeg commands in
     * runFfmpegConversion take no start or end time and read the whole input.
     */
    VideoSliceSeekBar seekBar;
    TextView startTimeText, endTimeText;
    ImageView playPauseButton;
    /**
     * Drives the 50 ms playback loop that moves the seek bar's position marker and stops playback
     * at the right handle.
     */
    private PlaybackProgressHandler playbackHandler;
    private Handler mainHandler;
    /**
     * Holds the path handed to the VideoView in onCreate.
     */
    private VideoSource videoSourceHolder = new VideoSource();
    private InterstitialAd interstitialAd;
    File outputDir;
    /**
     * fileNameDialog asks for the output name; saveLocationDialog reports the finished file. A new
     * Dialog is built for each use.
     */
    Dialog fileNameDialog,saveLocationDialog;

    /**
     * Both handlers are made during construction, on the thread that creates the activity. The
     * no-argument Handler constructor binds them to that thread's Looper, so messages the worker
     * thread sends are handled on the UI thread.
     */
    public SlowMotionVideoActivity() {
        playbackHandler = new PlaybackProgressHandler();
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message takes this path once startConversion has created progressDialog.
                // It dismisses the dialog; only successCode then scans the output and shows the
                // save-location popup. Before that nothing happens.
                if (progressDialog != null) {
                    try {

                        // The dismiss runs for success, failure and cancel alike. A failureCode
                        // message therefore just closes the dialog and shows nothing else.
                        progressDialog.dismiss();
                        if (msg.what == successCode) {
                            // Asks the system media scanner to index the new file so other apps
                            // can list it.
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanFileIntent.setData(Uri.fromFile(new File(outputPath)));
                            getApplicationContext().sendBroadcast(scanFileIntent);

                            // Touches outside this popup do not close it; the user leaves through
                            // the close icon or the OK button.
                            saveLocationDialog=new Dialog(SlowMotionVideoActivity.this);
                            saveLocationDialog.setCanceledOnTouchOutside(false);
                            saveLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            saveLocationDialog.setContentView(R.layout.savefilelocation_popup);
                            saveLocationDialog.show();

                            ImageView close = (ImageView) saveLocationDialog.findViewById(R.id.closePopup);
                            close.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    saveLocationDialog.dismiss();
                                }
                            });

                            CustomTextView PopUpHeading=(CustomTextView)saveLocationDialog.findViewById(R.id.SaveFileLocation);
                            PopUpHeading.setText("Success!,New Slow Motion Video path :"+outputPath);
                            CustomTextView PopUpOk=(CustomTextView)saveLocationDialog.findViewById(R.id.sendBtn);
                            PopUpOk.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Stored before showInterstitialAd so the path is already set
                                    // whichever route then reaches openPreviewActivity: straight
                                    // away when no ad is loaded, or from onAdClosed.
                                    AppConfig.previewVideoPath = outputPath;
                                    showInterstitialAd();
                                }
                            });
                        }

                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    }catch (NoSuchMethodError e){
                        e.printStackTrace();
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e){
                        e.printStackTrace();

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This check comes after the try block, so a cancel still reaches the loader
                    // even if the dismiss or another step above threw.
                    if (msg.what == cancelCode) {
                        ffmpegLoader.a(getApplicationContext());
                    }
                }
            }
        };
    }


    /**
     * Formats a millisecond position as minutes:seconds and drops the leftover milliseconds. With
     * padMinutes true, 125,000 gives "02:05"; with it false, 65,000 gives "1:05". It pads only
     * minutes below 10, and minutes never roll into hours, so 3,725,000 gives "62:05".
     */
    public static String formatTime(int millis, boolean padMinutes) {
        int minutes = millis / 60000;
        // Seconds is the remainder after whole minutes, cut to whole seconds. For 59,999 ms
        // minutes is 0 and seconds is 59, which gives "00:59" when padded.
        int seconds = (millis - ((minutes * 60) * 1000)) / 1000;
        String minutesText = ((!padMinutes || minutes >= 10) ? "" : "0") + minutes;
        // Seconds are always padded to two digits, so 5 becomes "05" whatever padMinutes says.
        return seconds < 10 ? minutesText + ":0" + seconds : minutesText + ":" + seconds;
    }


    /**
     * Re-titles a menu item with the app typeface and 1.2 times the text size; both spans cover
     * the whole title. onCreate applies it to every top-level drawer item and every submenu item.
     */
    private void styleMenuItem(MenuItem menuItem) {
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", AppConfig.typeface), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spannableString);
    }


    /**
     * Sends a new request only when the ad is neither loading nor loaded, so calling this twice
     * does not start a second load. onCreate calls it once.
     */
    private void loadInterstitialAd() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Goes straight to the preview when there is no interstitialAd or isLoaded() is false.
     * Otherwise the listener's onAdClosed callback set in onCreate leads there.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return;
        }
        openPreviewActivity();
    }


    /**
     * CLEAR_TOP drops any activities above an existing VideoPreViewActivity in the task, and
     * finish() closes this screen, so Back from the preview does not return here.
     */
    private void openPreviewActivity() {
        Intent intent = new Intent(getApplicationContext(), VideoPreViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Runs on the worker thread started in startConversion. UI work from here goes through
     * runOnUiThread or mainHandler. Returns true when the command made the new video.
     */
    private boolean runFfmpegConversion() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running if the screen turns off during a long
        // conversion. Each branch releases it in its finally block.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

        wl.acquire();

        // The six branches differ only in the filter string. Levels 1 to 5 have their own branch;
        // any other speedLevel value, 6 included, takes the last one and gives 6x.
        if(AppConfig.speedLevel==1) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            // Takes the source name from its last dot, so "clip.mp4" gives ".mp4" and "clip.mpeg"
            // ".mpeg".
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            // The result of mkdirs is ignored; it returns false when the folder already exists,
            // which is the normal case after the first run.
            outputDir.mkdirs();
            // With fileName "trip" and a ".mp4" source this gives
            // /sdcard/VideoSpeed/SlowMotion/trip.mp4. Because of -y, an existing file of that name
            // is overwritten.
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // -y overwrites outputPath without prompting. setpts=PTS*2 stretches video timestamps
            // while atempo=0.5 plays audio at half speed, so 10 s of source becomes 20 s. The
            // levels mirror the fast screen's: 2x, 2.5x, 3.33x, 4x, 5x and 6x, with atempo chained
            // in steps no slower than 0.5. Mapping [a] needs an audio stream in the input, because
            // the [0:a] label matches nothing without one. Output is mpeg4 video at 2097k and
            // 60 fps.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*2[v];[0:a]atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                // Runs on the worker thread with the command array, the files directory and the
                // application context. The outcome is then read back through b.f(logPath) rather
                // than from a return value.
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                // Any other failure is logged and fails the run, so the worker thread sends
                // failureCode.
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            // Success requires no validation exception and a status that is not exactly
            // "Transcoding Status: Failed". Any other text from b.f, including an empty string,
            // counts as success.
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
        else if(AppConfig.speedLevel==2) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            outputDir.mkdirs();
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // 0.5 × 0.8 = 0.4 = 1/2.5, so the audio matches the 2.5x stretch of the video
            // timestamps; 10 s of source becomes 25 s.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*2.5[v];[0:a]atempo=0.5,atempo=0.8[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
        else if(AppConfig.speedLevel==3) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            outputDir.mkdirs();
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // 0.5 × 0.6 = 0.3, close to 1/3.3333, so 10 s of source becomes about 33.3 s with the
            // audio in step.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*3.3333[v];[0:a]atempo=0.5,atempo=0.6[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
        else if(AppConfig.speedLevel==4) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            outputDir.mkdirs();
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // Two 0.5 steps give a quarter of the audio speed, matching setpts=PTS*4; 10 s of
            // source becomes 40 s.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*4[v];[0:a]atempo=0.5,atempo=0.5[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
        else if(AppConfig.speedLevel==5) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            outputDir.mkdirs();
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // 0.5 × 0.5 × 0.8 = 0.2 = 1/5, matching the fivefold timestamp stretch; 10 s of source
            // becomes 50 s.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*5[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.8[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
        else {

            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/SlowMotion");
            outputDir.mkdirs();
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // 0.5 × 0.5 × 0.6667 ≈ 0.1667, about 1/6, matching setpts=PTS*6; 10 s of source
            // becomes about 60 s.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=PTS*6[v];[0:a]atempo=0.5,atempo=0.5,atempo=0.6667[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, filesDirPath, this.getApplicationContext());
                b.a(this.logPath, this.videoKitDir);
            } catch (a e) {
                this.validationFailed = true;
            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
                return false;
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                    Log.i("ffmpeg4android", "Wake lock released");
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            String status = this.validationFailed ? "Command Vaidation Failed" : b.f(this.logPath);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(status.equals("Transcoding Status: Failed")){

                    }
                }
            });
            return !this.validationFailed && !status.equals("Transcoding Status: Failed");
        }
    }



    /**
     * Only builds the builder with title, text and icon; nothing is posted here. The first notify
     * call comes from the progress thread in startConversion. Any exception is printed and leaves
     * the fields as they were.
     */
    private void initNotification() {
        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setContentTitle("Slow Motion Video").setContentText("Slow Motion Video in Progress").setSmallIcon(R.mipmap.ic_launcher);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.home) {

            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.shareapp) {
            // The shared text is the app's share message followed directly by its store link, with
            // nothing added between them.
            String sendTo = AppConfig.shareMessage + AppConfig.appLink;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendTo);
            startActivity(sendIntent);

        } else if (id == R.id.moreapp) {
            Uri uri = Uri.parse(AppConfig.moreAppsLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // ActivityNotFoundException means no installed app can view the link; a toast reports
            // it instead of the screen crashing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.rateus) {
            Uri uri = Uri.parse(AppConfig.appLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
        else if(id==R.id.moreapp1){
            Intent intent = new Intent(getApplicationContext(), MoreAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Returns true when there is an active network that is connected or still connecting. A null
     * active network, meaning none at all, gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    @SuppressLint("NewApi")
    public void startConversion() {

        progressDialog = new ProgressDialog(SlowMotionVideoActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Slow Motion Video");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        // Back and outside touches cannot close the dialog; only the Cancel button or a message to
        // mainHandler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the cancel to mainHandler, which dismisses the dialog and then calls
                // a(Context) on the current ffmpegLoader.
                mainHandler.sendEmptyMessage(cancelCode);
            }
        });
        progressDialog.show();
        // Must run before the progress thread starts, because that thread uses notificationBuilder
        // and notificationManager without a null check.
        initNotification();

        // successCode or failureCode is sent only when runFfmpegConversion returns. An exception
        // escaping it is logged below, no message goes out, and the progress dialog stays up.
        new Thread() {
            @Override
            public void run() {
                try {
                    mainHandler.sendEmptyMessage(runFfmpegConversion() ? successCode : failureCode);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }catch (NoSuchMethodError e){
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e){
                    e.printStackTrace();

                }
                catch (Exception e) {
                    Log.e("threadmessage",e.getMessage());
                }
            }

        }.start();

        // Polls the ffmpeg log for progress and mirrors it in the dialog and the notification
        new Thread() {
            // Built with logPath when this thread object is created on the UI thread, before
            // start() is called.
            c progressMonitor = new c(logPath);

            @Override
            public void run() {
                int progress = 0;
                try {
                    while (true) {
                        // Polls every 300 ms; an interruption is caught below and ends the loop.
                        sleep(300);
                        progress = this.progressMonitor.b();
                        // The value is treated as a percentage. 0 and values above 100 change
                        // nothing and the loop keeps polling. 1 to 99 update the dialog and the
                        // notification; for example, 42 moves the bar to 42 percent. Only exactly
                        // 100 finishes the loop.
                        if (progress == 0 || progress >= 100) {
                            if (progress == 100) {
                                this.progressMonitor.a();
                                // setProgress(0, 0, false) removes the progress bar, so the
                                // finished notification shows only the text: "failed" for a
                                // failed or cancelled run.
                                notificationBuilder.setContentText(b.f(logPath).equals("Transcoding Status: Failed") ? "Slow Motion Video failed" : "Slow Motion Video complete").setProgress(0, 0, false);
                                try {
                                    notificationManager.notify(notificationId, notificationBuilder.build());
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }catch (NoSuchMethodError e){
                                    e.printStackTrace();

                                }
                                catch (IllegalArgumentException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (NullPointerException e){
                                    e.printStackTrace();

                                }
                                catch (Exception e) {
                                    Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                                }
                                return;
                            }
                        } else {
                            progressDialog.setProgress(progress);
                            // A maximum of 100 with indeterminate false shows a determinate bar in
                            // the notification that matches the dialog.
                            notificationBuilder.setProgress(100, progress, false);
                            try {
                                notificationManager.notify(notificationId, notificationBuilder.build());
                            } catch (Exception e2) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e2.getMessage());

                            }
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }catch (NoSuchMethodError e){
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e){
                    e.printStackTrace();

                }
                catch (Exception e) {
                    Log.e("threadmessage",e.getMessage());
                }
            }
        }.start();
    }


    @Override
    public void onBackPressed() {
        // Back returns to ListVideoActivity with CLEAR_TOP and finishes this screen, instead of
        // using the default back behaviour.
        Intent intent = new Intent(getApplicationContext(), ListVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reuses the fastmotionactivity layout; its labels are set in code below.
        setContentView(R.layout.fastmotionactivity);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleTextView.setText("Slow Motion Video");
        titleTextView.setTypeface(AppConfig.typeface);
        setSupportActionBar(toolbar);
        // A null title hides the action bar's own title, so only the toolbar_title text view
        // shows.
        getSupportActionBar().setTitle((CharSequence) null);

        // For example, if external storage is /storage/emulated/0, videoKitDir is
        // /storage/emulated/0/videokit/ and tempInputPath is /storage/emulated/0/videokit/in.mp4.
        videoKitDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/";
        tempInputPath = videoKitDir + "in.mp4";
        filesDirPath = getApplicationContext().getFilesDir() + "/";
        logPath = filesDirPath + "vk.log";

        b.a(this, filesDirPath);
        b.b(this, videoKitDir);
        b.a(getApplicationContext(), filesDirPath);


        // Captured once here, while runFfmpegConversion takes the extension from
        // AppConfig.selectedVideoPath at run time, so both must name the same file.
        inputPath = AppConfig.selectedVideoPath;
        videoSourceHolder.setPath(inputPath);

        videoView = (VideoView) findViewById(R.id.video_view);
        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        playPauseButton = (ImageView) findViewById(R.id.btnplaypause);
        processButton = (Button) findViewById(R.id.BtnFastMotionVideo);

        startTimeText = (TextView) findViewById(R.id.start);
        endTimeText = (TextView) findViewById(R.id.end);

        Spinner spinner = (Spinner) findViewById(R.id.filetype);
        ArrayList<String> spinnerArray = new ArrayList<>();
        spinnerArray.add("3GP");
        spinnerArray.add("MP4");
        spinnerArray.add("AVI");
        spinnerArray.add("MOV");
        spinnerArray.add("MKV");
        spinnerArray.add("MPEG");
        SpinnerTextAdapter adapter1 = new SpinnerTextAdapter(SlowMotionVideoActivity.this, spinnerArray);
        spinner.setAdapter(adapter1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Each label sets AppConfig.speedLevel to its digit. runFfmpegConversion reads that value:
        // -X1 gives the 2x branch and -X6 the 6x one.
        Spinner qualitySpinner = (Spinner) findViewById(R.id.quality);
        ArrayList<String> qualityStr = new ArrayList<>();
        qualityStr.add("-X1");
        qualityStr.add("-X2");
        qualityStr.add("-X3");
        qualityStr.add("-X4");
        qualityStr.add("-X5");
        qualityStr.add("-X6");
        SpinnerTextAdapter adapter2 = new SpinnerTextAdapter(SlowMotionVideoActivity.this, qualityStr);
        qualitySpinner.setAdapter(adapter2);
        qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = adapterView.getItemAtPosition(i).toString();
                if (item == "-X1") {
                    AppConfig.speedLevel = 1;
                } else if (item == "-X2") {
                    AppConfig.speedLevel = 2;
                } else if (item == "-X3") {
                    AppConfig.speedLevel = 3;
                } else if (item == "-X4") {
                    AppConfig.speedLevel = 4;
                } else if (item == "-X5") {
                    AppConfig.speedLevel = 5;
                } else if (item == "-X6") {
                    AppConfig.speedLevel = 6;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Pausing unblocks the slice and clears the playback marker. Playing seeks to
                    // the left handle, blocks the slice so the handles stay put, and starts the
                    // playback loop.
                    if (videoView.isPlaying()) {
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.mipmap.pause));
                        videoView.pause();
                        seekBar.setSliceBlocked(false);
                        seekBar.clearPlaybackPosition();
                    } else {
                        videoView.seekTo(seekBar.getLeftProgress());
                        videoView.start();
                        seekBar.setSliceBlocked(true);
                        seekBar.setPlaybackPosition(seekBar.getLeftProgress());
                        // Starts the 50 ms loop in PlaybackProgressHandler that follows playback
                        // and pauses it at the right handle.
                        playbackHandler.scheduleProgressUpdate();
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.mipmap.play));
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }catch (NoSuchMethodError e){
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException e){
                    e.printStackTrace();

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        processButton.setText("Slow Motion Video");
        processButton.setTypeface(AppConfig.typeface);
        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new name dialog is built on each tap; the close icon dismisses it without
                // converting.
                fileNameDialog=new Dialog(SlowMotionVideoActivity.this);
                fileNameDialog.setCanceledOnTouchOutside(false);
                fileNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fileNameDialog.setContentView(R.layout.enterfilename_popup);
                fileNameDialog.show();
                ImageView close = (ImageView) fileNameDialog.findViewById(R.id.closePopup);
                close.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fileNameDialog.dismiss();
                    }
                });
                TextView PopUpHeading=(TextView)fileNameDialog.findViewById(R.id.Name);
                PopUpHeading.setText("Slow Motion Video");

                final CustomEditText fileNameInput=(CustomEditText)fileNameDialog.findViewById(R.id.message);
                CustomTextView PopUpOk=(CustomTextView)fileNameDialog.findViewById(R.id.sendBtn);
                PopUpOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fileName=fileNameInput.getText().toString();
                        // An empty name shows a toast and keeps the dialog open. A name of only
                        // spaces is not empty and passes.
                        if(fileName.isEmpty()){
                            Toast.makeText(SlowMotionVideoActivity.this, "Please Enter File Name", Toast.LENGTH_LONG).show();
                        }
                        else {
                            StatFs fss = new StatFs(Environment.getExternalStorageDirectory().getPath());
                            // The cast makes the multiply happen in long, so 1,000,000 blocks of
                            // 4,096 bytes give 4,096,000,000 without int overflow.
                            long bytesAvailable = (long) fss.getAvailableBlocks() * fss.getBlockSize();

                            File file = new File(inputPath);
                            fileSizeKb = 0;
                            fileSizeKb = file.length() / 1024;

                            // Free space and input size compared in megabytes
                            if ((bytesAvailable / 1024) / 1024 >= (fileSizeKb / 1024)) {
                                fileNameDialog.dismiss();
                                startConversion();
                            } else {
                                Toast.makeText(getApplicationContext(), "Out of Memory!......", Toast.LENGTH_SHORT).show();
                                fileNameDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    // Each range change rewrites both time labels with padded minutes, for example
                    // "00:00" and "01:30" for a 90,000 ms clip.
                    seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                        @Override
                        public void onRangeChanged(int leftProgress, int rightProgress) {
                            try {
                                startTimeText.setText(formatTime(leftProgress, true));
                                endTimeText.setText(formatTime(rightProgress, true));
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Set left and right time", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    try {
                        // The handles start at 0 and the full duration, and a tenth of the
                        // duration is passed as the minimum gap, for example 6,000 for a 60,000 ms
                        // clip.
                        seekBar.setMaxValue(mediaPlayer.getDuration());
                        seekBar.setLeftProgress(0);
                        seekBar.setRightProgress(mediaPlayer.getDuration());
                        seekBar.setProgressMinDiff(mediaPlayer.getDuration() / 10);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Invalid set Seekbar", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The prepared listener is already set, so it is in place when the player finishes
        // preparing this path.
        videoView.setVideoPath(videoSourceHolder.getPath());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu m = navigationView.getMenu();
        // Styles each top-level item and, when it has a non-empty submenu, each item of that
        // submenu as well.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    styleMenuItem(subMenu.getItem(j));
                }
            }
            styleMenuItem(mi);
        }
        // Drawer selections come to onNavigationItemSelected in this activity.
        navigationView.setNavigationItemSelectedListener(SlowMotionVideoActivity.this);
        bannerAd = (AdView) findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested either way; whether the banner shows is decided only once, from the
        // network state at creation.
        bannerAd.loadAd(adRequest);

        if (isNetworkAvailable()) {
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            bannerAd.setVisibility(View.GONE);
        }

        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the InterstitialAd string resource.
        interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));
        // The onAdClosed callback opens the preview, the same end as the no-ad path in
        // showInterstitialAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openPreviewActivity();
            }
        });
        // Loaded at creation so the ad may be ready by the time a conversion succeeds.
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.shareapp) {
            String sendTo = AppConfig.shareMessage + AppConfig.appLink;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendTo);
            startActivity(sendIntent);

        } else if (id == R.id.moreapp) {
            Uri uri = Uri.parse(AppConfig.moreAppsLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.rateus) {
            Uri uri = Uri.parse(AppConfig.appLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs on the UI thread's Looper because it is created during activity construction. Each
     * message updates the playback marker, and the loop reposts itself while the video plays
     * inside the slice.
     */
    private class PlaybackProgressHandler extends Handler {
        /**
         * Guards against queuing a second update message when scheduleProgressUpdate is called
         * while one is already pending.
         */
        private boolean isUpdatePending;
        private Runnable updateRunnable;

        private PlaybackProgressHandler() {
            this.isUpdatePending = false;
            // Posted with a 50 ms delay from handleMessage; it goes back through
            // scheduleProgressUpdate so the pending flag is set again.
            this.updateRunnable = new Runnable() {
                @Override
                public void run() {
                    PlaybackProgressHandler.this.scheduleProgressUpdate();
                }
            };
        }

        private void scheduleProgressUpdate() {
            if (!this.isUpdatePending) {
                this.isUpdatePending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so the next scheduleProgressUpdate can queue a new message.
            this.isUpdatePending = false;
            seekBar.setPlaybackPosition(videoView.getCurrentPosition());
            // If the video is still playing before the right handle, the next update runs in 50
            // ms. Once playback reaches or passes the right handle, the video is paused. If it
            // already stopped, only the slice and marker are reset.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(this.updateRunnable, 50);
            } else if (videoView.isPlaying()) {
                videoView.pause();
                seekBar.setSliceBlocked(false);
                seekBar.clearPlaybackPosition();
            } else {
                seekBar.setSliceBlocked(false);
                seekBar.clearPlaybackPosition();
            }
        }
    }
}
