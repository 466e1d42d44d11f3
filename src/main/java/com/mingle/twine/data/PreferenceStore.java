package com.mingle.twine.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's settings on the phone.
 */
public class PreferenceStore {
    private static final String PREFS = "twine_preferences";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String DEVICE_ID = "device_id";
    private static final String COUNTRY_CODE = "country_code";
    private static final String SPIN_POSITION = "spin_position";
    private static final PreferenceStore INSTANCE = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAuthToken(Context context) {
        return prefs(context).getString(AUTH_TOKEN, null);
    }

    public void setAuthToken(Context context, String authToken) {
        prefs(context).edit().putString(AUTH_TOKEN, authToken).apply();
    }

    /** The id this install sends as its device id; made once. */
    public String getDeviceId(Context context) {
        String deviceId = prefs(context).getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** The country the app sells in, as last worked out; "" when not yet known. */
    public String getCountryCode(Context context) {
        return prefs(context).getString(COUNTRY_CODE, "");
    }

    public void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    /** Where the lucky-spin wheel stopped, in degrees. */
    public void saveSpinPosition(Context context, float position) {
        prefs(context).edit().putFloat(SPIN_POSITION, position).apply();
    }
}
