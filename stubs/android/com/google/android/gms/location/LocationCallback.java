// Stand-in for Google Play services location (play-services-location): own code, only what the app calls.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
