/*
 * Sets up the app's main screen. onCreate asks for permission to write to external storage if it
 * has not been granted. It then wires the three tab buttons so that each click swaps a newly built
 * fragment into the container, and it shows the portrait list first on a fresh start. Each click
 * builds a new fragment instance rather than reusing the one on screen.
 */
package com.seltelix.lite.shortvideostatus.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltelix.lite.shortvideostatus.Fragments.LandscapeFragment;
import com.seltelix.lite.shortvideostatus.Fragments.MyVideosFragment;
import com.seltelix.lite.shortvideostatus.Fragments.PortraitFragment;
import com.seltelix.lite.shortvideostatus.R;

/**
 * The launcher: three tabs, Portrait, Landscape and My Videos, each putting its fragment into the
 * container. It opens on Portrait.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The downloads and My Videos write and read the external storage folder.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so onCreate goes on wiring the tabs without waiting for
            // the user's answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        findViewById(R.id.tab_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new PortraitFragment());
            }
        });
        findViewById(R.id.tab_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new LandscapeFragment());
            }
        });
        findViewById(R.id.tab_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new MyVideosFragment());
            }
        });

        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // that was shown, and adding Portrait again would replace it.
        if (savedInstanceState == null) {
            showFragment(new PortraitFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds and adds this one. commit
        // schedules the change instead of running it at once. Nothing is added to the back stack,
        // so Back leaves the activity rather than returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
