package com.mingle.twine.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.User;
import com.mingle.twine.models.requests.TwineLocation;
import com.mingle.twine.utils.ListUtils;

/**
 * The signed-in user, cached in memory and kept on the phone (as the API's JSON).
 */
public class UserDataManager {
    private static final String PREFS = "twine_user";
    private static final String USER = "user";
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final UserDataManager INSTANCE = new UserDataManager();
    /**
     * Underscore naming keeps the stored JSON field names the same as the API's. Changing the
     * policy would make users stored earlier read back with fields missing.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private User user;
    /** The store the cached user was read from. */
    private SharedPreferences loadedFrom;

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return TwineApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized User getCurrentUser() {
        SharedPreferences prefs = prefs();
        // Rereads from disk only when the store differs, by identity, from the one the cache came
        // from. The first call always reads, since loadedFrom starts null.
        if (loadedFrom != prefs) {
            String json = prefs.getString(USER, null);
            // No stored JSON means nobody is signed in: the cached user becomes null.
            user = json == null ? null : gson.fromJson(json, User.class);
            loadedFrom = prefs;
        }
        return user;
    }

    /** A copy of the signed-in user, to edit apart from the kept one; null when nobody is signed in. */
    public synchronized User copyCurrentUser() {
        User user = getCurrentUser();
        // A JSON round trip gives a deep copy, so edits to it leave the cached user alone. Fields
        // Gson does not serialize are lost in the copy.
        return user == null ? null : gson.fromJson(gson.toJson(user), User.class);
    }

    /** The signed-in user's coin balance; 0 when nobody is signed in. */
    public int getCoins() {
        User user = getCurrentUser();
        return user == null ? 0 : user.getCredits();
    }

    public synchronized void saveUser(User user) {
        this.user = user;
        // Marks the cache as matching this store, so getCurrentUser does not reread the user just
        // saved.
        loadedFrom = prefs();
        // commit writes synchronously, so the user is on disk when this returns. A null value
        // removes the stored user.
        loadedFrom.edit().putString(USER, user == null ? null : gson.toJson(user)).commit();
    }

    public boolean isUserEmpty() {
        return getCurrentUser() == null;
    }

    /** Keeps the count of unread notifications the server gave; null leaves it as it is. */
    public void updateNotificationCount(Integer count) {
        if (count != null) {
            // Written asynchronously with apply.
            prefs().edit().putInt(NOTIFICATION_COUNT, count).apply();
        }
    }

    /** Whether the location differs from the signed-in user's (nobody signed in: no). */
    public boolean shouldUpdateLocation(TwineLocation location) {
        User user = getCurrentUser();
        // location must not be null. Coordinates are compared exactly, so any change at all
        // counts.
        return user != null && (user.getLatitude() != location.getLatitude() || user.getLongitude() != location.getLongitude()
                || !ListUtils.isEqual(user.getCountryCode(), location.getCountryCode()));
    }

    /** Whether the signed-in user has said hi to this user. */
    public boolean isSayHiSent(int userId) {
        User user = getCurrentUser();
        return user != null && user.getSayHiCount(userId) > 0;
    }

    /** Adds the user to the signed-in user's flagged users. */
    public synchronized void addFlaggedUser(FeedUser feedUser) {
        User user = getCurrentUser();
        // An id already flagged is skipped, and nothing is saved.
        if (user != null && !user.hasFlagId(feedUser.getId())) {
            // Changes the cached user in place; saveUser then writes it to disk.
            user.addFlagId(feedUser.getId());
            saveUser(user);
        }
    }
}
