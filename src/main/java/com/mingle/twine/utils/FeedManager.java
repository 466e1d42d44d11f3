package com.mingle.twine.utils;

import com.mingle.global.model.ActionTokenSetting;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's feed-wide state loaded from the server.
 */
public class FeedManager {
    private static final FeedManager INSTANCE = new FeedManager();
    /** One list for the app's life: the API client keeps it, and a reload fills it in place. */
    private final List<ActionTokenSetting> actionTokenSettings = new CopyOnWriteArrayList<>();
    private final List<FeedUser> feedUsers = new CopyOnWriteArrayList<>();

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

    /** Reloads the feed's first page from the server (for the signed-in user's search settings). */
    public void loadFeedUsers() {
        ApiRepository.getInstance().getFeeds(new HashMap<>())
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(users -> {
                    feedUsers.clear();
                    feedUsers.addAll(users);
                }, ErrorLogger::logException);
    }
}
