package com.mingle.twine.utils;

import com.mingle.global.model.ActionTokenSetting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's feed-wide state loaded from the server.
 */
public class FeedManager {
    private static final FeedManager INSTANCE = new FeedManager();
    /** One list for the app's life: the API client keeps it, and a reload fills it in place. */
    private final List<ActionTokenSetting> actionTokenSettings = new CopyOnWriteArrayList<>();
    /** When the user last did something that counts as activity (e.g. watched a rewarded video). */
    private volatile long lastActivityTime;

    public static FeedManager getInstance() {
        return INSTANCE;
    }

    public List<ActionTokenSetting> getActionTokenSettings() {
        return actionTokenSettings;
    }

    public void setActionTokenSettings(List<ActionTokenSetting> settings) {
        actionTokenSettings.clear();
        if (settings != null) {
            actionTokenSettings.addAll(settings);
        }
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }
}
