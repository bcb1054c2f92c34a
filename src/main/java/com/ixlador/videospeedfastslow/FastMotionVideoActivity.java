/*
 * Lets the user preview a chosen video between two slider handles, pick a speed level and an
 * output name, then run an ffmpeg command that writes a sped-up copy of the whole input under
 * /sdcard/VideoSpeed/FastMotion. Starting a run shows a progress dialog, prepares a notification
 * and starts two threads: one calls runFastMotionEncode and, when it returns, posts a done or
 * failed code to ffmpegHandler; the other polls the log at logPath every 300 ms for a percentage.
 * On the done code the UI thread has the media scanner index the new file and shows a popup. That
 * popup's button stores outputPath in AppConfig and reaches the preview screen, either after an
 * interstitial ad or at once. State is shared through AppConfig (selectedVideoPath in, speedLevel
 * from the spinner, previewVideoPath out) and through fields such as fileName, outputPath and
 * ffmpegLoader that the worker thread sets and the UI thread reads.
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
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.ArrayList;

public class FastMotionVideoActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Every progress and final notification uses this one id, so each notify call replaces the
     * previous notification rather than adding a new one.
     */
    private static int notificationId = 0;
    /**
     * Message.what codes for ffmpegHandler: -1 comes from the progress dialog's Cancel button, and
     * 0 and 1 come from the encode thread for a run that did or did not make the new video.
     */
    private final int cancelMessage = -1;
    private final int doneMessage = 0;
    private final int failedMessage = 1;
    TextView startTimeView;
    TextView endTimeView;
    ImageView playPauseButton;
    Button fastMotionButton;
    VideoView videoView;
    VideoSliceSeekBar seekBar;
    String tempDir = null;
    String videoKitDir = null;
    String defaultInputPath = null;
    String logPath = null;
    String fileExtension;
    String inputPath;
    String outputPath;
    String fileName;
    File outputDir;
    Dialog saveLocationDialog;
    Dialog enterNameDialog;
    /**
     * Size of the input file in whole KB, set by integer division just before the free-space
     * check.
     */
    long inputSizeKb;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Set when the encode call throws the first exception type caught there. It then skips reading
     * the log status and makes runFastMotionEncode return false.
     */
    private boolean validationFailed = false;
    public ProgressDialog progressDialog;
    LoadJNI ffmpegLoader;
    private VideoSource videoSource = new VideoSource();
    /**
     * Built along with the activity on the main thread, so its messages and delayed runnables run
     * on the UI thread, where the VideoView and seek bar may be touched.
     */
    private FastMotionVideoActivity.PlaybackHandler playbackHandler = new FastMotionVideoActivity.PlaybackHandler();

    /**
     * Both are set by setupNotification and then used from the log-reading thread.
     */
    NotificationManager notificationManager;
    Notification.Builder notificationBuilder;

    // Called when the encoding finishes, fails or is cancelled
    private Handler ffmpegHandler = new Handler() {
        // Runs on the main thread, so it can build and show dialogs even though its messages are
        // sent from worker threads.
        @Override
        public void handleMessage(Message msg) {

            // Messages are ignored until startFastMotionProcess has created progressDialog. After
            // that, all three codes dismiss it first.
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();

                    // Only a run that made the new video gets the scan and the popup; a failed
                    // or cancelled run just closes the progress dialog.
                    if (msg.what == doneMessage) {
                        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new
                        // file, so gallery apps list it without waiting for a full rescan.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(outputPath);
                        Uri fileContentUri = Uri.fromFile(file);
                        mediaScanIntent.setData(fileContentUri);
                        getApplicationContext().sendBroadcast(mediaScanIntent);

                        // A fresh popup is built for each successful run. With outside touches
                        // disabled, it closes only through the close icon, or through the button
                        // that leaves the screen.
                        saveLocationDialog = new Dialog(FastMotionVideoActivity.this);
                        saveLocationDialog.setCanceledOnTouchOutside(false);
                        saveLocationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        saveLocationDialog.setContentView(R.layout.savefilelocation_popup);
                        saveLocationDialog.show();

                        ImageView close = (ImageView) saveLocationDialog.findViewById(R.id.closePopup);

                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveLocationDialog.dismiss();
                            }
                        });

                        CustomTextView alertText = (CustomTextView) saveLocationDialog.findViewById(R.id.SaveFileLocation);

                        alertText.setText("Success!," + "New Fast Motion Video path :" + outputPath);

                        CustomTextView btnok = (CustomTextView) saveLocationDialog.findViewById(R.id.sendBtn);
                        btnok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The preview screen takes its path from AppConfig, so it is set
                                // before the ad step, because both ad outcomes end in
                                // openPreviewScreen.
                                AppConfig.previewVideoPath = outputPath;
                                showInterstitialAd();
                            }
                        });
                    }

                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }

                // Sits after the try, so a cancel still reaches the loader even if dismissing the
                // dialog threw. The loader call receives the application context.
                if (msg.what == cancelMessage) {
                    ffmpegLoader.a(getApplicationContext());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fastmotionactivity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView TitleName = (TextView) toolbar.findViewById(R.id.toolbar_title);
        TitleName.setText("Fast Motion Video");
        TitleName.setTypeface(AppConfig.typeface);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle((CharSequence) null);

        // Two locations: videokit on external storage, and tempDir in the app's internal files
        // directory. The log file vk.log lives in tempDir, and the progress thread and the status
        // checks read it.
        videoKitDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/";
        defaultInputPath = videoKitDir + "in.mp4";
        tempDir = getApplicationContext().getFilesDir() + "/";
        logPath = tempDir + "vk.log";

        // These library calls receive the directories built just above, so they have to stay after
        // those assignments and before any encode starts.
        com.netcompss.ffmpeg4android.b.a(this, tempDir);
        com.netcompss.ffmpeg4android.b.b(this, videoKitDir);
        com.netcompss.ffmpeg4android.b.a(getApplicationContext(), tempDir);

        // The video chosen on the previous screen. The encode command reads it as inputPath, and
        // the output extension is taken from AppConfig.selectedVideoPath, which is the same value.
        inputPath = AppConfig.selectedVideoPath;
        videoSource.setPath(inputPath);

        videoView = (VideoView) findViewById(R.id.video_view);
        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        playPauseButton = (ImageView) findViewById(R.id.btnplaypause);
        fastMotionButton = (Button) findViewById(R.id.BtnFastMotionVideo);

        fastMotionButton.setTypeface(AppConfig.typeface);

        startTimeView = (TextView) findViewById(R.id.start);
        endTimeView = (TextView) findViewById(R.id.end);

        //Spinner for File Type
        Spinner fileType = (Spinner) findViewById(R.id.filetype);
        ArrayList<String> fileTypeStr = new ArrayList<String>();
        fileTypeStr.add("3GP");
        fileTypeStr.add("MP4");
        fileTypeStr.add("AVI");
        fileTypeStr.add("MOV");
        fileTypeStr.add("MKV");
        fileTypeStr.add("MPEG");

        fileType.setAdapter(new SpinnerTextAdapter(FastMotionVideoActivity.this, fileTypeStr));

        fileType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //Spinner for Quality
        Spinner Quality = (Spinner) findViewById(R.id.quality);
        // Labels X1 to X6 set AppConfig.speedLevel to 1 to 6. runFastMotionEncode turns those
        // levels into 2x, 2.5x, 3.33x, 4x, 5x and 6x playback.
        ArrayList<String> qualityStr = new ArrayList<String>();
        qualityStr.add("X1");
        qualityStr.add("X2");
        qualityStr.add("X3");
        qualityStr.add("X4");
        qualityStr.add("X5");
        qualityStr.add("X6");

        Quality.setAdapter(new SpinnerTextAdapter(FastMotionVideoActivity.this, qualityStr));

        Quality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String str = parent.getItemAtPosition(position).toString();
                // The chain tests labels by content, not by position. A label outside the six
                // leaves speedLevel unchanged.
                if ("X1".equals(str)) {
                    AppConfig.speedLevel = 1;
                } else if ("X2".equals(str)) {
                    AppConfig.speedLevel = 2;
                } else if ("X3".equals(str)) {
                    AppConfig.speedLevel = 3;
                } else if ("X4".equals(str)) {
                    AppConfig.speedLevel = 4;
                } else if ("X5".equals(str)) {
                    AppConfig.speedLevel = 5;
                } else if ("X6".equals(str)) {
                    AppConfig.speedLevel = 6;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Pausing unlocks the slice handles and hides the playback marker. Starting
                    // seeks back to the left handle every time, so play restarts the slice rather
                    // than resuming where it paused.
                    if (videoView.isPlaying()) {
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.mipmap.pause));
                        videoView.pause();
                        seekBar.setSliceBlocked(false);
                        seekBar.clearPlaybackPosition();
                    } else {
                        videoView.seekTo(seekBar.getLeftProgress());
                        videoView.start();
                        // The handles are locked while the marker moves. scheduleUpdate starts
                        // PlaybackHandler's 50 ms polling loop, and that loop stops playback at
                        // the right handle.
                        seekBar.setSliceBlocked(true);
                        seekBar.setPlaybackPosition(seekBar.getLeftProgress());
                        playbackHandler.scheduleUpdate();
                        playPauseButton.setImageDrawable(ContextCompat.getDrawable(getBaseContext(), R.mipmap.play));
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        });

        fastMotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new name dialog is built on every tap. Its button checks for a non-empty name
                // and enough free space before it starts the encode.
                enterNameDialog = new Dialog(FastMotionVideoActivity.this);
                enterNameDialog.setCanceledOnTouchOutside(false);
                enterNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                enterNameDialog.setContentView(R.layout.enterfilename_popup);
                enterNameDialog.show();

                ImageView close = (ImageView) enterNameDialog.findViewById(R.id.closePopup);

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enterNameDialog.dismiss();
                    }
                });

                TextView selectFileName = (TextView) enterNameDialog.findViewById(R.id.Name);
                selectFileName.setText("Fast Motion Video");

                final CustomEditText messageInput = (CustomEditText) enterNameDialog.findViewById(R.id.message);

                CustomTextView btnok = (CustomTextView) enterNameDialog.findViewById(R.id.sendBtn);
                btnok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The typed text becomes the output file name without an extension,
                        // because runFastMotionEncode adds the input's extension.
                        fileName = messageInput.getText().toString();

                        if (fileName.isEmpty()) {
                            Toast.makeText(FastMotionVideoActivity.this, "Please Enter File Name", Toast.LENGTH_LONG).show();
                        } else {

                            // Free bytes are available blocks times block size. The product is
                            // taken in long because availAvailable is long, so large volumes don't
                            // overflow int.
                            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                            long availAvailable = stat.getAvailableBlocks();
                            long phoneSpace = availAvailable * stat.getBlockSize();

                            File file1 = new File(inputPath);
                            inputSizeKb = 0;
                            inputSizeKb = file1.length() / 1024;

                            // Both sides are whole megabytes after integer division. With 500 MB
                            // free and a 307200 KB input (300 MB), the run starts. An input under
                            // 1024 KB counts as 0 MB and passes whenever the free-space side is at
                            // least 0. The check compares against the input size only.
                            if ((phoneSpace / 1024) / 1024 >= (inputSizeKb / 1024)) {
                                enterNameDialog.dismiss();
                                startFastMotionProcess();
                            } else {
                                Toast.makeText(getApplicationContext(), "Out of Memory!......", Toast.LENGTH_SHORT).show();
                                enterNameDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });

        // The seek bar is configured only after the player is prepared, because its range depends
        // on the video's duration.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    // The listener shows both handle positions as minutes and seconds, with the
                    // minutes padded to two digits, e.g. 65000 ms shows 01:05.
                    seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {

                        @Override
                        public void onRangeChanged(int index, int value) {
                            try {
                                startTimeView.setText(formatTime(index, true));
                                endTimeView.setText(formatTime(value, true));

                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Set left and right time", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    try {
                        // The slice starts out as the whole video, and the handles can't come
                        // closer than a tenth of it: a 60000 ms clip gives a 6000 ms minimum gap.
                        // The range drives preview playback and the labels. The encode commands
                        // take the whole input and pass no times.
                        seekBar.setMaxValue(mp.getDuration());
                        seekBar.setLeftProgress(0);
                        seekBar.setRightProgress(mp.getDuration());
                        seekBar.setProgressMinDiff(mp.getDuration() / 10);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Invalid set Seekbar", Toast.LENGTH_SHORT).show();
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
            }
        });

        // The prepared listener is attached before the path is set, so it is in place when
        // preparation completes.
        videoView.setVideoPath(videoSource.getPath());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // For each top-level item, the submenu entries are styled first and then the item itself.
        // Items without a submenu are styled once.
        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++)
                    styleMenuItem(subMenu.getItem(j));
            }
            styleMenuItem(menuItem);
        }

        navigationView.setNavigationItemSelectedListener(this);

        // The banner request is sent whatever the network state. The network check only decides
        // whether the view is shown or removed from the layout.
        bannerAd = (AdView) findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        if (isNetworkAvailable()) {
            bannerAd.setVisibility(View.VISIBLE);
        } else {
            bannerAd.setVisibility(View.GONE);
        }

        // Closing this ad is one of the two routes to openPreviewScreen. The other is
        // showInterstitialAd finding no loaded ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.InterstitialAd));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openPreviewScreen();
            }
        });

        // Requested early, so an ad may be ready by the time the success popup's button is
        // pressed.
        loadInterstitialAd();
    }

    /**
     * Splits milliseconds into minutes and leftover seconds, e.g. 125000 gives "02:05" with
     * padMinutes true and "2:05" without. Minutes are not capped at 60: 3,700,000 gives "61:40".
     */
    public static String formatTime(int millis, boolean padMinutes) {

        int minutes = millis / (60 * 1000);
        int seconds = (millis - minutes * 60 * 1000) / 1000;

        String minLable = (padMinutes && minutes < 10 ? "0" : "") + minutes;
        minLable = minLable + ":";
        String secLable = (seconds < 10 ? "0" : "") + seconds;
        return minLable + secLable;
    }

    /**
     * Wraps the title in two spans over its full length: one with the app typeface, and a 1.2
     * relative size that draws the text 20% larger than the menu default.
     */
    private void styleMenuItem(MenuItem menuItem) {
        SpannableString spannableString = new SpannableString(menuItem.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", AppConfig.typeface), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(spannableString);
    }

    /**
     * Skips the request while one is in flight or an ad is already loaded, so repeated calls don't
     * start parallel loads.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * When no ad is loaded, it goes straight to the preview screen, so the user isn't kept here
     * waiting for an ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            openPreviewScreen();
        }
    }

    /**
     * CLEAR_TOP removes activities above an existing preview screen in the task, and finish takes
     * this screen off the back stack.
     */
    private void openPreviewScreen() {
        Intent intent = new Intent(getApplicationContext(), VideoPreViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // Runs the ffmpeg command for the selected speed level; true when it made the new video
    private boolean runFastMotionEncode() {

        String status = "n/a";

        // A partial wake lock keeps the CPU running if the screen turns off during a long encode.
        // Each branch releases it in its finally block, including the Throwable path that returns
        // false early.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");

        wl.acquire();

        // Levels 1 to 5 each have their own branch. Level 6, and any other value, falls through to
        // the last, 6x, branch.
        if (AppConfig.speedLevel == 1) {

            File inputFile = new File(AppConfig.selectedVideoPath);
            // The extension runs from the last dot of the input name, dot included, so
            // "clip.mp4" gives ".mp4" and "clip.mpeg" ".mpeg". The output keeps the input's
            // container.
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            // The output folder is a fixed path. mkdirs creates any missing parents and leaves an
            // existing folder as it is.
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            // Example: the name "trip" and the input "clip.mp4" give
            // /sdcard/VideoSpeed/FastMotion/trip.mp4.
            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            // setpts scales video timestamps, so 0.5 plays the video at 2x: a 60 s clip becomes
            // about 30 s. atempo speeds the sound up by the same factor at every level, chained in
            // steps of at most 2.0, so sound and picture keep the same length. "-y" overwrites an
            // existing file with the same name without asking.
            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            // Other options in the command: -b 2097k asks for about 2 Mbit/s of video, -r 60 sets
            // 60 output frames per second, and -vcodec mpeg4 selects the MPEG-4 encoder whatever
            // container the extension picks. A new loader object is created for each run, and
            // ffmpegHandler's cancel path uses the latest one.
            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                // This catch only sets the flag, so execution continues past the finally to the
                // status step. Any other Throwable is logged and returns false at once.
                validationFailed = true;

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
            // The status string is used only in the final comparison with "Transcoding Status:
            // Failed". A validation failure puts its own text there instead of the log's status.
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        } else if (AppConfig.speedLevel == 2) {

            // Level 2: setpts 0.4 plays the video at 1 / 0.4 = 2.5x, and atempo 2.0 followed by
            // 1.25 gives 2.0 × 1.25 = 2.5 for the sound, so a 60 s clip becomes 24 s.
            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.4*PTS[v];[0:a]atempo=2.0,atempo=1.25[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                validationFailed = true;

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
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        } else if (AppConfig.speedLevel == 3) {

            // Level 3: setpts 0.3 is about 3.33x, and atempo 2.0 × 1.6667 ≈ 3.33 matches it, so a
            // 60 s clip becomes about 18 s.
            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.3*PTS[v];[0:a]atempo=2.0,atempo=1.6667[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                validationFailed = true;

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
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        } else if (AppConfig.speedLevel == 4) {

            // Level 4: setpts 0.25 is 4x, and two atempo 2.0 stages give 2 × 2 = 4, so a 60 s clip
            // becomes 15 s.
            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                validationFailed = true;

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
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        } else if (AppConfig.speedLevel == 5) {

            // Level 5: setpts 0.2 is 5x, and atempo 2.0 × 2.0 × 1.25 = 5, so a 60 s clip becomes
            // 12 s.
            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.2*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=1.25[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                validationFailed = true;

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
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        } else {

            // Level 6 and anything else: setpts 0.1667 is about 6x, and atempo 2.0 × 2.0 × 1.5 =
            // 6, so a 60 s clip becomes about 10 s.
            File inputFile = new File(AppConfig.selectedVideoPath);
            fileExtension = inputFile.getName().substring(inputFile.getName().lastIndexOf('.'));
            outputDir = new File("/sdcard/VideoSpeed/FastMotion");
            outputDir.mkdirs();

            outputPath = outputDir.getAbsolutePath() + "/" + fileName + fileExtension;

            String[] complexCommand = {"ffmpeg", "-y", "-i", inputPath, "-strict", "experimental", "-filter_complex", "[0:v]setpts=0.1667*PTS[v];[0:a]atempo=2.0,atempo=2.0,atempo=1.5[a]", "-map", "[v]", "-map", "[a]", "-b", "2097k", "-r", "60", "-vcodec", "mpeg4", outputPath};

            ffmpegLoader = new LoadJNI();
            try {
                ffmpegLoader.a(complexCommand, tempDir, getApplicationContext());
                com.netcompss.ffmpeg4android.b.a(logPath, videoKitDir);
            } catch (com.netcompss.ffmpeg4android.a e) {

                validationFailed = true;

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
            if (validationFailed) {
                status = "Command Vaidation Failed";
            } else {
                status = com.netcompss.ffmpeg4android.b.f(logPath);
            }
            final String returnResult = status;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (returnResult.equals("Transcoding Status: Failed")) {
                    }
                }
            });

        }
        // True only when the validation flag is clear and the status is not exactly "Transcoding
        // Status: Failed". Any other status text counts as success.
        return !validationFailed && !status.equals("Transcoding Status: Failed");
    }

    // Moves the seek bar along with playback and stops at the right slice edge
    private class PlaybackHandler extends Handler {

        /**
         * Prevents a second update from being queued while one is waiting, so repeated play taps
         * don't start parallel polling loops.
         */
        private boolean updatePending;

        /**
         * Re-enters through scheduleUpdate rather than calling handleMessage directly, so the
         * pending flag is set again for each queued update.
         */
        private Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };

        private void scheduleUpdate() {
            if (!updatePending) {
                updatePending = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message uiMessage) {

            // Cleared first, so the next scheduleUpdate call can queue a new message.
            updatePending = false;
            seekBar.setPlaybackPosition(videoView.getCurrentPosition());
            // Keeps polling every 50 ms while the video plays and is before the right handle. For
            // example, with the right handle at 30000 ms, playback stops at the first check that
            // reads 30000 ms or later.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(updateTask, 50);
            } else {
                // Reached either at the right handle or after the user paused. In both cases the
                // handles unlock and the marker is cleared.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                seekBar.setSliceBlocked(false);
                seekBar.clearPlaybackPosition();
            }
        }
    }

    /**
     * Has to run before readLogThread starts, since that thread uses notificationBuilder and
     * notificationManager. Nothing is posted here; the first notify call comes from the log
     * thread.
     */
    private void setupNotification() {
        try {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setContentTitle("Fast Motion Video")
                    .setContentText("Fast Motion Video in Progress")
                    .setSmallIcon(R.mipmap.ic_launcher);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodError e2) {
            e2.printStackTrace();
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            e4.printStackTrace();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * home and moreapp1 open an in-app screen and finish this one. The share, more-apps and rate
     * items hand off to another app and keep this screen. Every id closes the drawer, and
     * returning true marks the item handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.home) {
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.shareapp) {

            String shareText = AppConfig.shareMessage + AppConfig.appLink;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(sendIntent);

        } else if (id == R.id.moreapp) {

            // If no installed app handles the market link, startActivity throws
            // ActivityNotFoundException, which is caught and turned into a toast.
            Uri marketUri = Uri.parse(AppConfig.moreAppsLink);
            Intent intent1 = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.rateus) {
            Uri marketUri = Uri.parse(AppConfig.appLink);
            Intent intent1 = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.moreapp1) {
            Intent intent = new Intent(getApplicationContext(), MoreAppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * True only when an active network exists and reports itself as connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Called on the UI thread from the name dialog. The progress dialog can't be dismissed by back
     * or by an outside touch, so it closes only through ffmpegHandler, which the Cancel button
     * also reaches.
     */
    @SuppressLint("NewApi")
    public void startFastMotionProcess() {
        progressDialog = new ProgressDialog(FastMotionVideoActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Fast Motion Video");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);

        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                ffmpegHandler.sendEmptyMessage(cancelMessage);
            }
        });

        progressDialog.show();

        setupNotification();

        // The encode runs on its own thread to keep the UI responsive. Exceptions thrown out of
        // runFastMotionEncode are logged here and are not passed on to ffmpegHandler.
        Thread fastMotionVideoThread = new Thread() {

            public void run() {
                try {
                    // Sent only after runFastMotionEncode returns normally: the done message when
                    // the command made the new video, else the failed one.
                    ffmpegHandler.sendEmptyMessage(runFastMotionEncode() ? doneMessage : failedMessage);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                } catch (Exception e5) {
                    Log.e("threadmessage", e5.getMessage());
                }
            }
        };
        fastMotionVideoThread.start();

        // Polls the ffmpeg log for progress and updates the dialog and notification
        Thread readLogThread = new Thread() {
            // Created when the thread object is built, from the same logPath whose status the
            // encode branches and the final notification read.
            com.netcompss.ffmpeg4android.c progressReader = new com.netcompss.ffmpeg4android.c(logPath);
            int progressPercentage = 0;

            @SuppressWarnings("static-access")
            @Override
            public void run() {
                try {
                    while (true) {
                        // Polls every 300 ms. The loop ends only when a reading of exactly 100
                        // arrives, or when an exception leaves the loop.
                        sleep(300);
                        progressPercentage = progressReader.b();
                        // Readings of 0, or above 100, change nothing and poll again. Readings
                        // from 1 to 99 move both the dialog and the notification bar, e.g. 45
                        // shows 45 of 100.
                        if (progressPercentage == 0 || progressPercentage >= 100) {
                            if (progressPercentage == 100) {
                                progressReader.a();
                                // setProgress(0, 0, false) removes the progress bar from the
                                // finished notification. A failed or cancelled run reads "failed".
                                notificationBuilder.setContentText(com.netcompss.ffmpeg4android.b.f(logPath).equals("Transcoding Status: Failed") ? "Fast Motion Video failed" : "Fast Motion Video complete").setProgress(0, 0, false);
                                try {
                                    notificationManager.notify(notificationId, notificationBuilder.build());
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                } catch (NoSuchMethodError e2) {
                                    e2.printStackTrace();
                                } catch (IllegalArgumentException e3) {
                                    e3.printStackTrace();
                                } catch (NullPointerException e4) {
                                    e4.printStackTrace();
                                } catch (Exception e) {
                                    Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                                }
                                break;
                            }
                        } else if (progressPercentage < 100) {
                            progressDialog.setProgress(progressPercentage);
                            notificationBuilder.setProgress(100, progressPercentage, false);
                            try {
                                notificationManager.notify(notificationId, notificationBuilder.build());
                            } catch (Exception e) {
                                Log.i("ffmpeg4android", "Android 2.3 or below? " + e.getMessage());
                            }
                        }
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                } catch (NoSuchMethodError e2) {
                    e2.printStackTrace();
                } catch (IllegalArgumentException e3) {
                    e3.printStackTrace();
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                } catch (Exception e5) {
                    Log.e("threadmessage", e5.getMessage());
                }
            }

        };
        readLogThread.start();
    }

    /**
     * Back opens the video list screen with CLEAR_TOP and finishes this one, instead of following
     * the default back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ListVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Inflates the toolbar menu. Returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Handles the share, more-apps and rate items as the drawer does. Every item, handled or not,
     * is then passed to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.shareapp) {

            String shareText = AppConfig.shareMessage + AppConfig.appLink;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(sendIntent);

        } else if (id == R.id.moreapp) {

            Uri marketUri = Uri.parse(AppConfig.moreAppsLink);
            Intent intent1 = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.rateus) {
            Uri marketUri = Uri.parse(AppConfig.appLink);
            Intent intent1 = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(intent1);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
