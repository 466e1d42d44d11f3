package com.mingle.twine.activities;

import android.os.Bundle;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.utils.AppodealHelper;

/**
 * The launcher screen: the app's tabs under a bottom navigation.
 */
public class MainActivity extends BaseTwineActivity {
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        AppodealHelper.initAppodeal(this);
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
