/*
 * Tests how MainActivity uses location. It covers a simulated fix written to the server for user
 * 1, the case where permission is missing, and the case where location is turned off.
 * TorontoGeocoder replaces the platform Geocoder for every test in the class, so any coordinates
 * resolve to Toronto, Canada. The tests grant or withhold permission through the application
 * shadow before the activity is built, because the activity checks both permission and the
 * location setting when it starts.
 */
package com.mingle.twine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.data.UserDataManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.TorontoGeocoder.class)
public class LocationHelperTest {
    private StandInServer server;
    private TwineApplication app;

    /** The phone's geocoder: every fix is in Toronto. */
    @Implements(Geocoder.class)
    public static class TorontoGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores maxResults and the coordinates' real place. It always returns one Canadian
            // address that carries the coordinates it was given.
            Address address = new Address(Locale.CANADA);
            address.setLocality("Toronto");
            address.setCountryName("Canada");
            address.setCountryCode("CA");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        app = TwineApplication.getInstance();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void aFixFromTheLocationManagerEndsInTheServersLocationAndTheUsersCountries() throws Exception {
        StandIn.signIn(1);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(43.65);
        fix.setLongitude(-79.38);
        shadowOf(locationManager()).simulateLocation(fix);

        // looking_for_countries is the field the test waits on before it reads the rest of the
        // stored user.
        StandIn.await(() -> server.user(1).has("looking_for_countries"));
        JsonObject stored = server.user(1);
        assertEquals(43.65, stored.get("latitude").getAsDouble(), 1e-9);
        assertEquals("CA", stored.get("country_code").getAsString());
        // The location text is built from the address's locality and country name, joined with a
        // comma.
        assertEquals("Toronto, Canada", stored.get("location").getAsString());
        assertEquals("[\"CA\"]", stored.get("looking_for_countries").toString());
        // The countries list also reaches the signed-in user in memory, not only the server.
        assertEquals(Collections.singletonList("CA"), UserDataManager.getInstance().getCurrentUser().getLookingForCountries());
    }

    @Test
    public void withoutPermissionNothingIsRequested() {
        // No permission is granted, so the activity registers no location listener.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withTheLocationOffTheStartAsksForTheLocationSettings() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but location is switched off, so starting the activity has to send
        // the user to the settings screen.
        shadowOf(locationManager()).setLocationEnabled(false);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        // The activity expects a result from the settings screen under request code 3001.
        assertEquals(3001, started.requestCode);
    }
}
