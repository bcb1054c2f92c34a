/*
 * Shows one tappable entry that sends a view intent for AppConfig.moreAppsLink, a market search
 * URI. When no installed app can handle it, startActivity throws and a long toast says so instead
 * of the screen crashing.
 */
package com.ixlador.videospeedfastslow;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/** One entry that opens the store on more apps. */
public class MoreAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_app);

        findViewById(R.id.more_apps_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsing the link as a URI lets the system choose an app that handles the market
                // scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.moreAppsLink));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
