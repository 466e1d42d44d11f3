package com.mingle.twine.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.conversation.VideoFeedFragment;
import com.mingle.twine.utils.AppodealHelper;
import com.mingle.twine.utils.LocationHelper;

/**
 * The launcher screen: the app's tabs under a bottom navigation (the videos tab shows the video
 * feed). It keeps the user's location up to date while it is started (asking once for the phone's
 * location to be turned on when it is off).
 */
public class MainActivity extends BaseTwineActivity {
    private static final String VIDEOS_TAG = "videos";
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Only on a fresh start. After recreation the fragment manager restores the tagged feed
        // itself, and adding it again would stack a second feed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new VideoFeedFragment(), VIDEOS_TAG)
                    .commit();
        }
        TwineApplication.getInstance().updatePusherConnection();
        AppodealHelper.initAppodeal(this);
        LocationHelper.getInstance().buildApiClient();
        // Asked only on a fresh start, and only once fine location is granted, so a rotation does
        // not ask the user again.
        if (savedInstanceState == null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationHelper.getInstance().showLocationSettings(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected here and disconnected in onStop, so location updates run only while the screen
        // is started.
        LocationHelper.getInstance().connectApiClient();
        LocationHelper.getInstance().requestLocationUpdate();
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop, mirroring the connect after super.onStart.
        LocationHelper.getInstance().disconnectClient();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppodealHelper.destroyAds();
        super.onDestroy();
    }

    public BottomNavigationView getBottomNavigationView() {
        return bottomNavigationView;
    }
}
