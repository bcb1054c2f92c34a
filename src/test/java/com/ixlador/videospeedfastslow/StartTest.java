/*
 * Robolectric tests of the way into the editing screens. The launcher's two buttons lead to the
 * video list, and a tap there opens the matching editing screen on the tapped file. They also
 * check that the preview plays the saved path and that the more-apps entry opens the store or
 * shows a toast when no app can.
 */
package com.ixlador.videospeedfastslow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** The way in: launcher, video list, and the preview and more-apps screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherChoiceLeadsThroughTheListToThatScreenOnTheTappedVideo() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // The upper-case extension checks matching regardless of case, and notes.txt must be left
        // out, so the list holds exactly one video.
        File video = new File(movies, "trip.MOV");
        video.createNewFile();
        new File(movies, "notes.txt").createNewFile();

        for (Class<?> screen : new Class<?>[]{FastMotionVideoActivity.class, SlowMotionVideoActivity.class}) {
            // A new launcher for each screen, so each choice writes the static editingScreen field
            // again.
            Activity start = Robolectric.setupActivity(StartActivity.class);
            start.findViewById(screen == FastMotionVideoActivity.class ? R.id.fast_motion : R.id.slow_motion).performClick();
            Intent toList = shadowOf(start).getNextStartedActivity();
            assertEquals(ListVideoActivity.class.getName(), toList.getComponent().getClassName());

            // The list comes back with a bare intent from the editing screens' Back.
            Activity list = Robolectric.buildActivity(ListVideoActivity.class, new Intent()).setup().get();
            ListView videos = (ListView) list.findViewById(R.id.video_list);
            assertEquals(1, videos.getCount());
            // The tap must store the file's path and start the screen chosen on the launcher,
            // though the list's intent carried no choice.
            shadowOf(videos).performItemClick(0);
            assertEquals(video.getPath(), AppConfig.selectedVideoPath);
            assertEquals(screen.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void previewPlaysTheSavedVideo() {
        AppConfig.previewVideoPath = "/sdcard/VideoSpeed/FastMotion/trip.mp4";
        Activity preview = Robolectric.setupActivity(VideoPreViewActivity.class);
        ShadowVideoView video = shadowOf((VideoView) preview.findViewById(R.id.preview_video));
        assertEquals(AppConfig.previewVideoPath, video.getVideoPath());
        // START means the view was told to play right after creation.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void moreAppsEntryOpensTheStoreOrSaysThereIsNone() {
        Activity moreApps = Robolectric.setupActivity(MoreAppActivity.class);
        moreApps.findViewById(R.id.more_apps_link).performClick();
        assertEquals(AppConfig.moreAppsLink, shadowOf(moreApps).getNextStartedActivity().getDataString());

        // With activity checks on, the store intent has no handler, so the screen shows the toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        moreApps.findViewById(R.id.more_apps_link).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
