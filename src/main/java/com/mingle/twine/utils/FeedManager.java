package com.mingle.twine.utils;

import android.content.Context;

import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.Notification;
import com.mingle.twine.room.DatabaseHelper;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's feed-wide state loaded from the server, and when a rewarded video was last
 * watched and the user was last active.
 */
public class FeedManager {
    private static final FeedManager INSTANCE = new FeedManager();
    /** One list for the app's life: the API client keeps it, and a reload fills it in place. */
    private final List<ActionTokenSetting> actionTokenSettings = new CopyOnWriteArrayList<>();
    /**
     * Always replaced whole, never edited, so a caller holding the old list keeps an unchanging
     * snapshot.
     */
    private volatile List<Notification> notifications = Collections.emptyList();
    /**
     * Copy-on-write, so callers can iterate while a load replaces the contents.
     */
    private final List<FeedUser> feedUsers = new CopyOnWriteArrayList<>();
    private volatile long lastRewardVideoTime;
    private volatile long lastActivityTime;

    public static FeedManager getInstance() {
        return INSTANCE;
    }

    public List<ActionTokenSetting> getActionTokenSettings() {
        return actionTokenSettings;
    }

    public void setActionTokenSettings(List<ActionTokenSetting> settings) {
        // Filled in place rather than replaced, so every holder of the list sees the new settings;
        // null leaves it empty.
        actionTokenSettings.clear();
        if (settings != null) {
            actionTokenSettings.addAll(settings);
        }
    }

    /** The notifications list, as last loaded from the phone's database. */
    public List<Notification> getNotifications() {
        return notifications;
    }

    /** Reloads the notifications list from the app's database (blocking: call it off the main thread). */
    public void refreshNotifications(Context context) {
        // Unmodifiable, because the same list is handed to every caller of getNotifications.
        notifications = Collections.unmodifiableList(DatabaseHelper.getNotifications());
    }

    /** When a rewarded video was last watched; 0 lets the next one be offered at once. */
    public long getLastRewardVideoTime() {
        return lastRewardVideoTime;
    }

    public void setLastRewardVideoTime(long time) {
        lastRewardVideoTime = time;
    }

    /** The feed's users as last loaded. */
    public List<FeedUser> getFeedUsers() {
        return feedUsers;
    }

    /** Reloads the feed's users from the server, in the background. */
    public void loadFeedUsers() {
        // There is no observeOn, so the result is handled on the io thread. Between clear and
        // addAll, readers can briefly see an empty list. On error, the old users stay and the
        // error is only logged.
        ApiRepository.getInstance().getFeeds(new HashMap<>())
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(users -> {
                    feedUsers.clear();
                    feedUsers.addAll(users);
                }, ErrorLogger::logException);
    }

    /** When the user last did something that counts as activity (e.g. watched a rewarded video). */
    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }
}
