/*
 * Robolectric tests run once per editing screen, fast and slow. The parameters give each screen's
 * class, toolbar title, output folder under /sdcard/VideoSpeed, speed label prefix and expected
 * length at speed 4. Each test opens the screen on clip.mp4 in external storage through
 * AppConfig.selectedVideoPath, then drives buttons, dialogs, the slice bar and the spinner as a
 * user would. Tests that save build a real clip with the host's ffmpeg. They poll the main looper
 * with waitFor until the background job reports back and measure the result with ffprobe; @After
 * deletes the file a test saved.
 */
package com.ixlador.videospeedfastslow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the two editing screens do, each run on both. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EditingScreenTest {

    /**
     * The pattern {1} names each run after the screen's title. At speed 4 a 2 s clip becomes 2 / 4
     * = 0.5 s on the fast screen and 2 * 4 = 8 s on the slow one.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {FastMotionVideoActivity.class, "Fast Motion Video", "FastMotion", "X", 0.5},
                {SlowMotionVideoActivity.class, "Slow Motion Video", "SlowMotion", "-X", 8.0}});
    }

    private final Class<? extends Activity> screenClass;
    private final String title;
    private final String outputFolder;
    private final String speedLabel;
    // Video (and sound) length of the 2 s clip made at the fourth speed.
    private final double videoSecondsAtX4;
    /**
     * Both runs share this path; tests needing real content write it themselves, the rest only
     * need the path.
     */
    private final File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
    private Activity screen;
    private File output;

    public EditingScreenTest(Class<? extends Activity> screenClass, String title, String outputFolder,
                             String speedLabel, double videoSecondsAtX4) {
        this.screenClass = screenClass;
        this.title = title;
        this.outputFolder = outputFolder;
        this.speedLabel = speedLabel;
        this.videoSecondsAtX4 = videoSecondsAtX4;
    }

    @Before
    public void openOnClip() {
        // Must be set before the screen is created, because the screen loads the chosen path while
        // starting up.
        AppConfig.selectedVideoPath = clip.getPath();
        // setupActivity runs create, start and resume, so the screen is fully shown before each
        // test body.
        screen = Robolectric.setupActivity(screenClass);
    }

    @After
    public void deleteOutput() {
        if (output != null) {
            output.delete();
        }
    }

    @Test
    public void opensOnTheChosenVideo() {
        assertEquals(title, text(R.id.toolbar_title));
        assertEquals(clip.getPath(), shadowOf(video()).getVideoPath());
        // Position 5 is the sixth entry: MPEG among file types, and the label prefix plus 6 among
        // the six speeds.
        assertEquals("MPEG", ((Spinner) view(R.id.filetype)).getItemAtPosition(5));
        assertEquals(speedLabel + "6", ((Spinner) view(R.id.quality)).getItemAtPosition(5));
    }

    @Test
    public void preparedClipIsTheRangeAndLabelsFollowTheThumbs() throws Exception {
        // 125000 ms is 2 min 5 s, hence the end label 02:05; before any touch the slice spans the
        // whole clip.
        prepare(125000);
        assertEquals(0, bar().getLeftProgress());
        assertEquals(125000, bar().getRightProgress());
        assertEquals("02:05", text(R.id.end));
        // 65000 ms gives 01:05; setting the thumb from code is enough, since the setter notifies
        // the bar's listener.
        bar().setLeftProgress(65000);
        assertEquals("01:05", text(R.id.start));
    }

    @Test
    public void playRunsTheSliceAndStopsAtTheRightThumb() throws Exception {
        prepare(10000);
        bar().setLeftProgress(2000);
        bar().setRightProgress(6000);
        // Playback starts at the left thumb, 2000, not at 0.
        view(R.id.btnplaypause).performClick();
        assertTrue(video().isPlaying());
        assertEquals(2000, video().getCurrentPosition());
        // touch returns the bar's onTouchEvent result, which is false while playback blocks the
        // slice.
        assertFalse("thumbs are blocked while playing", touch(0));
        video().seekTo(5000);
        // idle runs 100 ms of the main looper's queued work, giving the screen a chance to compare
        // the position with the right thumb; 5000 is still inside.
        idle(100);
        assertTrue(video().isPlaying());
        // Reaching 6000, the right thumb, stops playback and lets the thumbs move again.
        video().seekTo(6000);
        idle(100);
        assertFalse(video().isPlaying());
        assertTrue(touch(0));

        // Pressing twice starts playback again and then pauses it.
        view(R.id.btnplaypause).performClick();
        view(R.id.btnplaypause).performClick();
        assertFalse(video().isPlaying());
    }

    @Test
    public void speedSpinnerSetsTheSpeedLevel() {
        Spinner quality = (Spinner) view(R.id.quality);
        for (int position = 0; position < 6; position++) {
            // The listener is called directly; the level is position plus one, so positions 0 to 5
            // give levels 1 to 6.
            quality.getOnItemSelectedListener().onItemSelected(quality, null, position, position);
            assertEquals(position + 1, AppConfig.speedLevel);
        }
    }

    @Test
    public void savingRunsFfmpegAtTheChosenSpeedAndShowsTheNewPath() throws Exception {
        // A real 2 s clip is needed because ffmpeg and ffprobe run on the host.
        makeClip(clip);
        Spinner quality = (Spinner) view(R.id.quality);
        // Position 3 selects speed level 4, the level videoSecondsAtX4 describes.
        quality.getOnItemSelectedListener().onItemSelected(quality, null, 3, 3);
        Dialog popup = saveAs("made");
        assertEquals("Success!,New " + title + " path :" + output.getPath(), ((TextView) popup.findViewById(R.id.SaveFileLocation)).getText().toString());
        // Both the video and the sound stream must be rescaled, each within 0.15 s of the expected
        // length.
        assertEquals(videoSecondsAtX4, seconds(output, "v:0"), 0.15);
        assertEquals(videoSecondsAtX4, seconds(output, "a:0"), 0.15);
        // The first broadcast must be the media scanner request for the new file's URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(output), scan.getData());
        // The notification text is the title followed by complete; waitFor retries until it shows
        // or about 30 s pass.
        waitFor(() -> (title + " complete").equals(notificationText()));
    }

    @Test
    public void savingKeepsAFourLetterExtension() throws Exception {
        File mpegClip = new File(Environment.getExternalStorageDirectory(), "clip.mpeg");
        makeClip(mpegClip);
        AppConfig.selectedVideoPath = mpegClip.getPath();
        screen = Robolectric.setupActivity(screenClass);
        Dialog popup = saveAs("mpeg");
        // A .mpeg source must give a .mpeg output, keeping the four-letter extension whole; output
        // is reset so @After deletes this file, not the .mp4 path saveName set.
        output = new File("/sdcard/VideoSpeed/" + outputFolder + "/mpeg.mpeg");
        assertTrue(((TextView) popup.findViewById(R.id.SaveFileLocation)).getText().toString().endsWith(output.getPath()));
        assertTrue(output.length() > 0);
    }

    @Test
    public void aFailedRunShowsNoSuccessPopup() throws Exception {
        // Text in place of video makes the ffmpeg run fail.
        Files.write(clip.toPath(), "not a video".getBytes());
        saveName("failed");
        // progressDialog is read by reflection, so both screen classes must declare it as a public
        // field.
        ProgressDialog progress = (ProgressDialog) screenClass.getField("progressDialog").get(screen);
        waitFor(() -> !progress.isShowing());
        // The latest dialog is still the progress dialog, so no success popup appeared, and no
        // media scan was asked for.
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void saveRefusesAnEmptyNameAndTooLittleSpace() throws Exception {
        // An empty name only shows a toast and keeps the name dialog open.
        view(R.id.BtnFastMotionVideo).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        nameDialog.findViewById(R.id.sendBtn).performClick();
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());

        try (RandomAccessFile twoMegabytes = new RandomAccessFile(clip, "rw")) {
            // 2 << 20 is 2 MiB, 2097152 bytes.
            twoMegabytes.setLength(2 << 20);
        }
        // registerStats gives the storage 100 blocks with only one free and available, far below
        // the clip's 2 MiB, so the save is refused for space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
        ((EditText) nameDialog.findViewById(R.id.message)).setText("big");
        nameDialog.findViewById(R.id.sendBtn).performClick();
        assertEquals("Out of Memory!......", ShadowToast.getTextOfLatestToast());
        // The name dialog closes and no other dialog opens after it.
        assertFalse(nameDialog.isShowing());
        assertEquals(nameDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelStopsFfmpeg() throws Exception {
        // ffmpeg waits on a pipe that nobody writes to, so only Cancel can end the run.
        run("mkfifo", clip.getPath());
        // vk.log in the app's files dir gains content once ffmpeg has started, so waiting on it
        // puts the run under way before Cancel.
        File log = new File(screen.getFilesDir(), "vk.log");
        saveName("cancelled");
        waitFor(() -> log.length() > 0);
        ProgressDialog progress = (ProgressDialog) screenClass.getField("progressDialog").get(screen);
        // The progress dialog's negative button is Cancel.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs what the click posted to the main looper.
        idle(0);
        assertFalse(progress.isShowing());
        assertEquals("no success popup", progress, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // A cancelled run ends with the failure notification, not the completion one.
        waitFor(() -> (title + " failed").equals(notificationText()));
    }

    @Test
    public void popupOkOpensThePreviewOnTheNewVideo() throws Exception {
        makeClip(clip);
        // sendBtn in the success popup is its OK button.
        saveAs("previewed").findViewById(R.id.sendBtn).performClick();
        assertEquals(output.getPath(), AppConfig.previewVideoPath);
        assertEquals(VideoPreViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The editing screen finishes itself when it opens the preview.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void drawerAndOptionsItemsOpenTheirTargets() {
        Menu drawer = ((NavigationView) view(R.id.nav_view)).getMenu();
        // performIdentifierAction fires a drawer item as a tap would; each nextStarted call takes
        // the next intent the screen started, in order.
        drawer.performIdentifierAction(R.id.shareapp, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConfig.shareMessage + AppConfig.appLink, share.getStringExtra(Intent.EXTRA_TEXT));
        drawer.performIdentifierAction(R.id.moreapp, 0);
        assertEquals(AppConfig.moreAppsLink, nextStarted().getDataString());
        drawer.performIdentifierAction(R.id.rateus, 0);
        assertEquals(AppConfig.appLink, nextStarted().getDataString());

        // The options menu has items with the same ids and must lead to the same intents.
        shadowOf(screen).clickMenuItem(R.id.shareapp);
        assertEquals(AppConfig.shareMessage + AppConfig.appLink, nextStarted().getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(screen).clickMenuItem(R.id.moreapp);
        assertEquals(AppConfig.moreAppsLink, nextStarted().getDataString());
        shadowOf(screen).clickMenuItem(R.id.rateus);
        assertEquals(AppConfig.appLink, nextStarted().getDataString());

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // registered activity handles; both the drawer and the menu must then show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        drawer.performIdentifierAction(R.id.rateus, 0);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        shadowOf(screen).clickMenuItem(R.id.moreapp);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // moreapp1 opens this app's own more-apps screen, while moreapp goes straight to the
        // store.
        drawer.performIdentifierAction(R.id.moreapp1, 0);
        assertEquals(MoreAppActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawer.performIdentifierAction(R.id.home, 0);
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backOpensTheVideoList() {
        // Back must lead to the list, not to whatever screen lies below, and close the editing
        // screen.
        screen.onBackPressed();
        assertEquals(ListVideoActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWithANetwork() {
        // Robolectric reports an active network by default, so the banner shows.
        assertEquals(View.VISIBLE, view(R.id.banner_AdView).getVisibility());
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The network is checked when the screen is created, so a new screen is needed to see the
        // change.
        screen = Robolectric.setupActivity(screenClass);
        assertEquals(View.GONE, view(R.id.banner_AdView).getVisibility());
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private VideoView video() {
        return (VideoView) view(R.id.video_view);
    }

    private VideoSliceSeekBar bar() {
        return (VideoSliceSeekBar) view(R.id.seek_bar);
    }

    private Intent nextStarted() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A single ACTION_DOWN at x with y 10; the result tells whether the bar took the touch.
     */
    private boolean touch(float x) {
        long now = SystemClock.uptimeMillis();
        return bar().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    }

    /** The video view's player has prepared a clip of that length. */
    private void prepare(int durationMs) throws Exception {
        // MediaInfo(duration, 0) lets the shadow player prepare at once with that length; the
        // prepared player then goes to the video view's own OnPreparedListener.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(clip.getPath());
        player.prepare();
        shadowOf(video()).getOnPreparedListener().onPrepared(player);
    }

    private void saveName(String name) {
        // Saves from an .mp4 source land as name.mp4 in the screen's folder; deleting first stops
        // a file left by an earlier run from passing the checks.
        output = new File("/sdcard/VideoSpeed/" + outputFolder + "/" + name + ".mp4");
        output.delete();
        // Both screens use the id BtnFastMotionVideo for their save button.
        view(R.id.BtnFastMotionVideo).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.message)).setText(name);
        nameDialog.findViewById(R.id.sendBtn).performClick();
    }

    /** Saves under that name and waits for the popup that names the new file. */
    private Dialog saveAs(String name) throws Exception {
        saveName(name);
        // The progress dialog has no SaveFileLocation view, so finding one means the success popup
        // is the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.SaveFileLocation) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Only the first notification is read; null when none has been posted yet.
        return notifications.isEmpty() ? null : notifications.get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    private static void idle(long millis) {
        // Advances the paused main looper by that much time, running the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 600 tries, 50 ms apart, allow about 30 s; idling before each check lets callbacks that
        // background work posted to the main thread run.
        for (int i = 0; i < 600; i++) {
            idle(0);
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A 2 s clip with video and sound, in the container its name gives. */
    private static void makeClip(File video) throws Exception {
        // lavfi sources make a 64x48 test pattern at 10 fps and a sine tone, both 2 s long; -y
        // overwrites, and the file extension picks the container.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", video.getPath());
    }

    private static double seconds(File video, String stream) throws Exception {
        // csv=p=0 prints the bare value, for example 0.500000, parsed as seconds.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", stream,
                "-show_entries", "stream=duration", "-of", "csv=p=0", video.getPath()).trim());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout so one read drains the process and errors appear in the
        // failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The \A delimiter matches only at the start of input, so next() returns the whole output
        // as one token; empty output gives an empty string.
        Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A");
        String out = scanner.hasNext() ? scanner.next() : "";
        // Output is read before waiting so a full pipe cannot stall the process; a nonzero exit
        // fails the test with that output as its message.
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
