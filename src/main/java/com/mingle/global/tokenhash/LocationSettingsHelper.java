package com.mingle.global.tokenhash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Asks the person to turn the phone's location on.
 */
public class LocationSettingsHelper {

    /**
     * When the phone's location is off, opens Android's location settings for a result with the
     * request code (the caller's onActivityResult gets it back). The check reads Android's
     * LocationManager, so the connected client takes no part in it.
     */
    public static void requestLocationSettings(Activity activity, GoogleApiClient apiClient, int requestCode) {
        // With no location service the check can't be made, and nothing is opened.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // When location is already on, nothing is started and onActivityResult is not called.
        if (locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }
}
