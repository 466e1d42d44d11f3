/*
 * Turns a latitude and longitude into a street address on a background thread using Android's
 * Geocoder. On success it passes the first address to LocationHelper; on an empty result or a
 * failed lookup it posts FetchingLocationEvent(false) so that listeners stop waiting.
 */
package com.mingle.twine.net.jobs;

import android.location.Address;
import android.location.Geocoder;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;
import com.mingle.twine.utils.ListUtils;
import com.mingle.twine.utils.LocationHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a fix with Android's Geocoder in the background and hands it to
 * {@link LocationHelper#updateLocationFromAddress}; without an address the fetching ends.
 */
public class FetchAddressJob {

    public static void schedule(double latitude, double longitude) {
        // The Geocoder lookup blocks, which is why the whole body runs off the calling thread.
        ListUtils.runInBackground(() -> {
            Address address = null;
            try {
                // maxResults is 1, so at most one address comes back and only index 0 is ever
                // read.
                List<Address> addresses = new Geocoder(TwineApplication.getInstance(), Locale.getDefault())
                        .getFromLocation(latitude, longitude, 1);
                if (!ListUtils.isEmpty(addresses)) {
                    address = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                // After logging, address is still null, so execution falls through to posting the
                // failure event; this covers an unavailable geocoder (IOException) and
                // out-of-range coordinates (IllegalArgumentException).
                ErrorLogger.logException(e);
            }
            if (address != null) {
                LocationHelper.getInstance().updateLocationFromAddress(address);
            } else {
                EventBus.getDefault().post(new FetchingLocationEvent(false));
            }
        });
    }
}
