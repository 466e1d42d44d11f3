// Stand-in for Google Play services location (play-services-location): own code, only what the app calls.
package com.google.android.gms.location;

public class LocationRequest {
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The fixes come from the network provider, the one for the app's balanced-power priority, so it is not kept. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /** LocationManager takes one interval, so the fastest one has no use here. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
