/*
 * Obtains one device location fix through the fused location provider, turns a geocoded Address
 * into a TwineLocation, and pushes it to the server and to the stored user data. A single shared
 * instance is used. buildApiClient must run first: requestLocationUpdate returns early without it,
 * and the methods that connect the client use apiClient directly. requestLocationUpdate posts
 * FetchingLocationEvent(true), takes the first fix and schedules FetchAddressJob with its
 * coordinates. updateLocationFromAddress builds a display name, posts the TwineLocation on
 * EventBus and calls saveLocation. saveLocation sends the update through ApiRepository, stores
 * names in PreferenceStore, and may extend the user's looking-for countries.
 */
package com.mingle.twine.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.LocationSettingsHelper;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.FetchingLocationEvent;
import com.mingle.twine.models.eventbus.UpdateMeetScreen;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.net.jobs.FetchAddressJob;
import com.mingle.twine.room.RoomHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned only in buildApiClient, so it is null before that call.
     */
    protected GoogleApiClient apiClient;
    /**
     * Holds the fix from the latest location callback; it can be null.
     */
    protected Location lastLocation;
    private FusedLocationProviderClient locationClient;
    /**
     * Tracks the running location update so that saveLocation starts at most one at a time.
     */
    Disposable disposable;

    /**
     * Class initialization of the holder creates the instance once, on the first call to this
     * method.
     */
    public static LocationHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The server update is skipped when UserDataManager reports that no update is needed, when
     * there is no current user, or when a request is already running. The user and the preferences
     * change only after the server call succeeds.
     */
    @SuppressLint("CheckResult")
    private void saveLocation(final TwineLocation twineLocation, final String countryName) {
        if (!UserDataManager.getInstance().shouldUpdateLocation(twineLocation)) {
            return;
        }

        User user = UserDataManager.getInstance().getCurrentUser();
        if (user != null) {
            // A call made while the previous request is still running is dropped, not queued.
            if (disposable == null || disposable.isDisposed()) {
                disposable = ApiRepository.getInstance()
                        .updateLocation(user.getId(), twineLocation)
                        .subscribe(() -> {
                            user.setLatitude(twineLocation.getLatitude());
                            user.setLongitude(twineLocation.getLongitude());
                            user.setCountryCode(twineLocation.getCountryCode());

                            TwineApplication application = TwineApplication.getInstance();
                            PreferenceStore.getInstance().setCountryCode(application, twineLocation.getCountryCode());
                            // When both a location name and a country name are present, they are
                            // stored and the location name becomes the user's location. Otherwise
                            // the display name of the country code is stored for both and used as
                            // the location, provided it is non-empty; "CA" gives "Canada" in an
                            // English locale.
                            if (!TextUtils.isEmpty(twineLocation.getLocationName())) {
                                if (TextUtils.isEmpty(twineLocation.getLocationName()) || TextUtils.isEmpty(countryName)) {
                                    if (twineLocation.getCountryCode() != null) {
                                        Locale locale = new Locale("", twineLocation.getCountryCode());
                                        if (locale.getDisplayCountry() != null && !TextUtils.isEmpty(locale.getDisplayCountry())) {
                                            PreferenceStore.getInstance().saveCountryName(application, locale.getDisplayCountry());
                                            PreferenceStore.getInstance().saveLocationName(application, locale.getDisplayCountry());
                                            user.setLocation(locale.getDisplayCountry());
                                        }
                                    }
                                } else {
                                    PreferenceStore.getInstance().saveCountryName(application, countryName);
                                    PreferenceStore.getInstance().saveLocationName(application, twineLocation.getLocationName());
                                    user.setLocation(twineLocation.getLocationName());
                                }
                            } else if (twineLocation.getCountryCode() != null) {
                                Locale locale = new Locale("", twineLocation.getCountryCode());
                                if (locale.getDisplayCountry() != null && !TextUtils.isEmpty(locale.getDisplayCountry())) {
                                    PreferenceStore.getInstance().saveCountryName(application, locale.getDisplayCountry());
                                    PreferenceStore.getInstance().saveLocationName(application, locale.getDisplayCountry());
                                    user.setLocation(locale.getDisplayCountry());
                                }
                            }

                            // The success path here and the error path below both end with
                            // FetchingLocationEvent(false).
                            EventBus.getDefault().post(new FetchingLocationEvent(false));

                            ArrayList<String> userCountries = user.getLookingForCountries();
                            // A one-entry list naming a different country is replaced, not
                            // extended. For example, ["US"] with new code "CA" becomes ["CA"],
                            // while ["US","GB"] becomes ["US","GB","CA"]. A list that already
                            // contains the code causes no user update.
                            if (userCountries == null || (userCountries.size() == 1 && !ListUtils.isEqual(userCountries.get(0), twineLocation.getCountryCode()))) {
                                userCountries = new ArrayList<>();
                            }
                            if (!userCountries.contains(twineLocation.getCountryCode())) {
                                userCountries.add(twineLocation.getCountryCode());
                                user.setLookingForCountries(userCountries);
                                // On success the returned user is saved through RoomHelper,
                                // UpdateMeetScreen is posted and the feed reloads; errors from
                                // this second call are ignored.
                                ApiRepository.getInstance().updateUser(user.getId(), user)
                                        .subscribe(updatedUser -> {
                                            RoomHelper.saveUser(updatedUser);
                                            EventBus.getDefault().post(new UpdateMeetScreen());
                                            FeedManager.getInstance().loadFeedUsers();
                                        }, throwable -> {
                                        });
                            }
                        }, throwable -> {
                            EventBus.getDefault().post(new FetchingLocationEvent(false));
                        });
            }
        }
    }

    /**
     * Registers this instance as both the connection and the failure listener. Both clients are
     * built on the application context, not on an activity; the method is synchronized so
     * concurrent callers cannot interleave the two assignments.
     */
    public synchronized void buildApiClient() {
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(TwineApplication.getInstance());
        apiClientBuilder.addConnectionCallbacks(this);
        apiClientBuilder.addOnConnectionFailedListener(this);
        apiClientBuilder.addApi(LocationServices.API);
        apiClient = apiClientBuilder.build();
        locationClient = LocationServices.getFusedLocationProviderClient(TwineApplication.getInstance());
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Reconnects when the connection to Google Play services is suspended.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Without fine-location permission, or before buildApiClient, this returns without posting any
     * event.
     */
    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdate() {
        if (ContextCompat.checkSelfPermission(TwineApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationClient == null || apiClient == null) {
            return;
        }

        // Starts a connection but does not wait for it; the fused request below is issued right
        // away.
        if (apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }

        EventBus.getDefault().post(new FetchingLocationEvent(true));
        LocationRequest request = LocationRequest.create();
        // Asks for updates every 10 s and no faster than every 5 s, but the callback unregisters
        // after its first result, so only one fix is used.
        request.setPriority(102);
        request.setFastestInterval(5000);
        request.setInterval(10000);

        locationClient.requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                lastLocation = locationResult.getLastLocation();
                if (lastLocation != null) {
                    // Without a Geocoder the fix cannot become an address, so the user is told the
                    // location is unknown and the fetch is ended.
                    if (!Geocoder.isPresent()) {
                        Toast.makeText(TwineApplication.getInstance().getCurrentContext(), R.string.tw_setting_unknown_location, Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new FetchingLocationEvent(false));
                        // Needed here because the early return skips the removal at the end of the
                        // callback.
                        locationClient.removeLocationUpdates(this);
                        return;
                    }
                    FetchAddressJob.schedule(lastLocation.getLatitude(), lastLocation.getLongitude());
                } else {
                    EventBus.getDefault().post(new FetchingLocationEvent(false));
                }
                // One-shot: the callback unregisters after its first result, whether or not that
                // result held a location.
                locationClient.removeLocationUpdates(this);
            }
        }, null);
    }

    /**
     * Null Address fields become "", and an empty country name falls back to the country code.
     */
    public void updateLocationFromAddress(Address address) {
        if (address != null) {
            String city = address.getLocality() == null ? "" : address.getLocality();
            String state = address.getAdminArea() == null ? "" : address.getAdminArea();
            String country = address.getCountryName() == null ? "" : address.getCountryName();
            String code = address.getCountryCode() == null ? "" : address.getCountryCode();
            String zipCode = address.getPostalCode() == null ? "" : address.getPostalCode();

            if (TextUtils.isEmpty(country)) {
                country = code;
            }
            String[] addressParts;
            // Only a country code that is exactly "" takes the three-part branch; a null code also
            // ends up as "" in code but uses the two-part branch.
            if ("".equalsIgnoreCase(address.getCountryCode())) {
                /*
                    city, state, country
                 */
                addressParts = new String[]{city, state, country};
            } else {
                // For example, "Austin", "Texas", "United States" with code "US" give "Austin,
                // United States"; with no city the result is "Texas, United States".
                addressParts = new String[]{TextUtils.isEmpty(city) ? state : city, country};
            }
            StringBuilder builder = new StringBuilder();
            // Empty parts are skipped, and ", " is added after each non-empty part that is not in
            // the last position.
            for (int i = 0; i < addressParts.length; i++) {
                String part = addressParts[i];

                if (!TextUtils.isEmpty(part)) {
                    if (i < addressParts.length - 1) {
                        builder.append(part);
                        builder.append(", ");
                    } else {
                        builder.append(part);
                    }
                }
            }

            TwineLocation location = new TwineLocation(TwineApplication.getInstance());
            location.setCity(city);
            location.setState(state);
            location.setZipCode(zipCode);
            location.setCountryCode(code);
            location.setLatitude(address.getLatitude());
            location.setLongitude(address.getLongitude());
            String locationAddress = builder.toString();
            // When every part was empty, the country name, or failing that the code, becomes the
            // location name.
            if (!TextUtils.isEmpty(locationAddress)) {
                location.setLocationName(locationAddress);
            } else {
                location.setLocationName(country);
            }
            // Posted before saveLocation, so subscribers get the location even when saveLocation
            // skips the server update.
            EventBus.getDefault().post(location);
            saveLocation(location, country);
        }
    }

    public void showLocationSettings(Activity activity) {
        if (!apiClient.isConnected()) {
            apiClient.connect();
        }
        // Connects without waiting, then passes the activity and the client to
        // LocationSettingsHelper with request code 3001.
        LocationSettingsHelper.requestLocationSettings(activity, apiClient, 3001);
    }

    public void connectApiClient() {
        apiClient.connect();
    }

    /**
     * Does nothing when the client was never built or is not connected.
     */
    public void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private static class SingletonHolder {
        private static final LocationHelper instance = new LocationHelper();
    }
}
