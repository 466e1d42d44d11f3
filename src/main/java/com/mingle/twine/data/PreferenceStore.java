package com.mingle.twine.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.mingle.twine.models.User;

import java.util.UUID;

/**
 * The app's settings on the phone.
 */
public class PreferenceStore {
    /**
     * Name of the preferences file; renaming it loses every saved setting.
     */
    private static final String PREFS = "twine_preferences";
    private static final String AUTH_TOKEN = "auth_token";
    private static final String DEVICE_ID = "device_id";
    private static final String CREDITS_CHANGED_AT = "credits_changed_at";
    /** The age range the match filters start from while the user has none saved. */
    private static final int DEFAULT_MIN_AGE = 18;
    /**
     * The upper bound follows User.MAX_AGE, so the default range is 18 up to that value.
     */
    private static final int DEFAULT_MAX_AGE = User.MAX_AGE;
    private static final String COUNTRY_CODE = "country_code";
    private static final String COUNTRY_NAME = "country_name";
    private static final String LOCATION_NAME = "location_name";
    private static final String SPIN_POSITION = "spin_position";
    private static final String SAY_HI_COUNT = "say_hi_count";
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
        // apply writes to disk asynchronously, though later reads in this process already see the
        // new value.
        prefs(context).edit().putString(AUTH_TOKEN, authToken).apply();
    }

    /** The id this install sends as its device id; made once. */
    public String getDeviceId(Context context) {
        // Made on the first call and reused after that; cleared app data yields a new id.
        String deviceId = prefs(context).getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs(context).edit().putString(DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /** Notes that the credits changed on the server, so screens showing them load them anew. */
    public void refreshCredits(Context context) {
        // Stores the time of the call in epoch milliseconds, so each call changes the stored
        // value.
        prefs(context).edit().putLong(CREDITS_CHANGED_AT, System.currentTimeMillis()).apply();
    }

    /**
     * Constant; the context is not read.
     */
    public int getDefaultMinAge(Context context) {
        return DEFAULT_MIN_AGE;
    }

    public int getDefaultMaxAge(Context context) {
        return DEFAULT_MAX_AGE;
    }

    /** The country the app sells in, as last worked out; "" when not yet known. */
    public String getCountryCode(Context context) {
        // Never null: "" stands for a country not yet worked out.
        return prefs(context).getString(COUNTRY_CODE, "");
    }

    public void setCountryCode(Context context, String countryCode) {
        prefs(context).edit().putString(COUNTRY_CODE, countryCode).apply();
    }

    public void saveCountryName(Context context, String countryName) {
        prefs(context).edit().putString(COUNTRY_NAME, countryName).apply();
    }

    public void saveLocationName(Context context, String locationName) {
        prefs(context).edit().putString(LOCATION_NAME, locationName).apply();
    }

    /** Where the lucky-spin wheel stopped, in degrees. */
    public void saveSpinPosition(Context context, float position) {
        // Stored as a float number of degrees.
        prefs(context).edit().putFloat(SPIN_POSITION, position).apply();
    }

    /** How many times the say-hi confirmation was shown. */
    public int sayHiCount(Context context) {
        // 0 until a count has been saved.
        return prefs(context).getInt(SAY_HI_COUNT, 0);
    }

    public void setSayHiCount(Context context, int count) {
        prefs(context).edit().putInt(SAY_HI_COUNT, count).apply();
    }
}
