/*
 * Walks all of external storage when created, collecting the absolute paths of files whose
 * lowercased names end in a known video extension, and shows those paths in a plain list. A tap
 * stores the tapped path in AppConfig.selectedVideoPath. It then starts whichever screen class
 * sits in the static editingScreen field. StartActivity writes that field, so it decides which
 * editing screen opens; without it the fast-motion default applies.
 */
package com.ixlador.videospeedfastslow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/** Lists the videos on external storage; a tap opens the chosen editing screen on one. */
public class ListVideoActivity extends AppCompatActivity {

    // Chosen on the start screen and kept here: the editing screens come back with a bare intent.
    static Class<?> editingScreen = FastMotionVideoActivity.class;

    private static final String[] VIDEO_EXTENSIONS = {".3gp", ".mp4", ".avi", ".mov", ".mkv", ".mpeg"};

    private final ArrayList<String> videoPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_video);

        // The walk finishes before the list is built, and fills videoPaths in directory order; the
        // adapter then shows that same list.
        findVideos(Environment.getExternalStorageDirectory());

        ListView videoList = (ListView) findViewById(R.id.video_list);
        videoList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, videoPaths));
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoPaths directly, since the adapter shows those strings
                // unchanged.
                AppConfig.selectedVideoPath = videoPaths.get(position);
                startActivity(new Intent(getApplicationContext(), editingScreen));
            }
        });
    }

    private void findVideos(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for folders that can't be read, which ends that branch without
        // stopping the rest of the walk.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findVideos(file);
            } else {
                // Lowercasing lets names such as trip.MOV match the lowercase extensions.
                String name = file.getName().toLowerCase();
                for (String extension : VIDEO_EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        videoPaths.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
