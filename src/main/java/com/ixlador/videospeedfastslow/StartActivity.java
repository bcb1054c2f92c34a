/*
 * Launcher screen: each time it is created it asks for read and write access to external storage.
 * Then each of the two buttons records which editing screen to open and starts the video list. The
 * choice travels through the static ListVideoActivity.editingScreen field rather than the intent.
 * So the list can later be reopened with a bare intent and still lead to the same screen.
 */
package com.ixlador.videospeedfastslow;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The launcher: asks for storage access and offers fast or slow motion, then the video list. */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        findViewById(R.id.fast_motion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoList(FastMotionVideoActivity.class);
            }
        });
        findViewById(R.id.slow_motion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoList(SlowMotionVideoActivity.class);
            }
        });
    }

    private void openVideoList(Class<?> editingScreen) {
        // Set before the list starts, since the list reads it only when a video is tapped.
        ListVideoActivity.editingScreen = editingScreen;
        startActivity(new Intent(getApplicationContext(), ListVideoActivity.class));
    }
}
