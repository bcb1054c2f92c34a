/*
 * Plays the file at AppConfig.previewVideoPath, which must be set before this screen opens, in a
 * VideoView with a standard media controller, starting as soon as the screen is created.
 */
package com.ixlador.videospeedfastslow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the newly saved video, AppConfig.previewVideoPath, with media controls. */
public class VideoPreViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        VideoView videoView = (VideoView) findViewById(R.id.preview_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(AppConfig.previewVideoPath);
        videoView.start();
    }
}
