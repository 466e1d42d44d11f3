package com.mingle.twine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.innovate.BlackPeopleMingle.R;
import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.inbox.model.credentials.InboxCredentials;
import com.mingle.inbox.model.eventbus.InboxRecordExceptionEvent;
import com.mingle.inbox.model.eventbus.InboxRequestUpdateUserProfileEvent;
import com.mingle.inbox.model.eventbus.net.InboxCreateUserEvent;
import com.mingle.inbox.service.ConversationManager;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.di.component.AppComponent;
import com.mingle.twine.di.component.DaggerAppComponent;
import com.mingle.twine.di.module.AppModule;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.net.pusher.PusherManager;
import com.mingle.twine.utils.FeedManager;
import com.mingle.twine.utils.LanguageUtils;
import com.mingle.twine.utils.rx.BackgroundScheduler;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * The app: applies the language chosen in the app, sets up the API client once, starts the chat
 * inbox for the signed-in user and keeps track of the screen in front.
 */
public class TwineApplication extends Application {
    /**
     * Set first thing in onCreate; getInstance returns null before that.
     */
    private static TwineApplication instance;
    private RetrofitHelper retrofitHelper;
    private AppComponent appComponent;
    /**
     * Weak, so the application never keeps a closed activity alive.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /** The inbox user the inbox was started for, 0 when it is not started. */
    private int inboxUserId;

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // the language chosen in the app (LanguageSelectionActivity) where it is not the phone's
        String language = LanguageUtils.getLanguageFromPreference(this);
        // getLanguageFromPreference must not return null. The language is applied only when it
        // differs from the current one, and before anything below reads resources.
        if (!language.equals(getResources().getConfiguration().locale.getLanguage())) {
            updateLanguage(language);
        }
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Set up before the requests below (action token settings, startInbox) go out through
        // ApiRepository.
        retrofitHelper = new RetrofitHelper();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size as "widthxheight", e.g. "1080x1920".
        retrofitHelper.initApi(this, getString(R.string.app_name), getAppVersion(),
                metrics.widthPixels + "x" + metrics.heightPixels, PreferenceStore.getInstance().getDeviceId(this));
        // Not awaited: startInbox runs at once, so an inbox started now gets whatever action token
        // settings FeedManager holds at that moment. Failures are only logged.
        ApiRepository.getInstance().getActionTokenSettings()
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(response -> FeedManager.getInstance().setActionTokenSettings(response.getActionTokenSettings()),
                        ErrorLogger::logException);
        startInbox();
    }

    /** The chat inbox (one per process: the first call fixes its credentials). */
    public ConversationManager getInboxService() {
        // The same credentials are passed on every call.
        return ConversationManager.getInstance(this, InboxCredentials.APP_ID, InboxCredentials.PUSHER_APP_ID,
                InboxCredentials.PUSHER_KEY, InboxCredentials.PUSHER_SECRET, InboxCredentials.PUSHER_CLUSTER,
                InboxCredentials.LOGIN_SECRET, InboxCredentials.LOGIN_SALT, InboxCredentials.LOGIN_SHA1);
    }

    /**
     * Starts the inbox for the signed-in user once the user's inbox id is known (stored with the
     * user, asked of the server, or announced later by InboxCreateUserEvent); with no one signed
     * in, clears a started inbox.
     */
    public void startInbox() {
        User user = UserDataManager.getInstance().getCurrentUser();
        // Signed out: the field is reset before clearing, and clear runs only when an inbox was
        // started.
        if (user == null) {
            if (inboxUserId > 0) {
                inboxUserId = 0;
                getInboxService().clear();
            }
            return;
        }
        // EventBus throws when an object registers twice, so repeated calls register only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (user.getInboxUserId() > 0) {
            initInbox(user.getInboxUserId());
        } else {
            // The answer arrives on the io thread, one reason initInbox is synchronized.
            ApiRepository.getInstance().getInboxUserId(user.getId())
                    .subscribeOn(BackgroundScheduler.io())
                    .subscribe(response -> initInbox(response.getInboxUserId()), ErrorLogger::logException);
        }
    }

    /** Inits the inbox for this inbox user, once; a new inbox user replaces the old session. */
    private synchronized void initInbox(int inboxUserId) {
        User user = UserDataManager.getInstance().getCurrentUser();
        // The user is read again, since they may have signed out while the id was being fetched.
        // The same id is a no-op, so calling startInbox again (as the conversation screen does)
        // changes nothing.
        if (user == null || inboxUserId <= 0 || inboxUserId == this.inboxUserId) {
            return;
        }
        // The old session is cleared before the new id is recorded and inited.
        if (this.inboxUserId > 0) {
            getInboxService().clear();
        }
        this.inboxUserId = inboxUserId;
        // Locale.getDefault is not changed by updateLanguage, which only sets the resources'
        // configuration.
        getInboxService().init(InboxCredentials.APP_ID, PreferenceStore.getInstance().getDeviceId(this), inboxUserId,
                Locale.getDefault().getLanguage(), InboxCredentials.BASE_URL,
                FeedManager.getInstance().getActionTokenSettings(), user.getAuthToken());
    }

    @Subscribe
    public void onInboxUserCreated(InboxCreateUserEvent event) {
        if ("success".equals(event.getStatus()) && event.getResponse() != null) {
            initInbox(event.getResponse().getUserId());
        }
    }

    /** The inbox knows only user ids: profiles come from the app's API. */
    @Subscribe
    public void onInboxProfilesRequested(InboxRequestUpdateUserProfileEvent event) {
        // The profiles arrive on the io thread, and the inbox updates are made there.
        ApiRepository.getInstance().getInboxUsersProfile(event.getUserIds())
                .subscribeOn(BackgroundScheduler.io())
                .subscribe(users -> {
                    // A single conversation uses getConversationId; otherwise getConversationIds.
                    if (event.getType() == InboxRequestUpdateUserProfileEvent.Type.SINGLE_CONVERSATION) {
                        getInboxService().updateUsersInConversation(event.getConversationId(), users, event.isEventDone());
                    } else {
                        getInboxService().updateUsersInConversations(event.getConversationIds(), users, event.isEventDone());
                    }
                }, ErrorLogger::logException);
    }

    @Subscribe
    public void onInboxException(InboxRecordExceptionEvent event) {
        ErrorLogger.logException(event.getException());
    }

    private String getAppVersion() {
        try {
            // versionName can be null; a missing package gives "".
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public RetrofitHelper getRetrofitHelper() {
        return retrofitHelper;
    }

    /**
     * Holds the real-time (Pusher) connection while a user is signed in, and drops it when none is.
     * The launcher screen calls it, as there the app knows who is signed in.
     */
    public void updatePusherConnection() {
        PusherManager pusherManager = PusherManager.getInstance(this);
        if (!UserDataManager.getInstance().isUserEmpty()) {
            // Start, then connect, then subscribe the user and settings channels, in that order.
            pusherManager.start();
            pusherManager.connect();
            pusherManager.subscribeUserChannel();
            pusherManager.subscribeChannelSettings();
        } else if (pusherManager.getPusher() != null) {
            pusherManager.unsubscribeChannelSettings();
            pusherManager.disconnect();
        }
    }

    /** A new match: posted for the app's screens, which show it. */
    public void handleNewMatch(NewMatchedNotificationEvent event) {
        // Posted on the caller's thread.
        EventBus.getDefault().post(event);
    }

    /** Applies the language (a language code) to the app's resources. */
    public void updateLanguage(String language) {
        // A copy, so the resources' current configuration object is not changed in place.
        Configuration configuration = new Configuration(getResources().getConfiguration());
        // The language is a bare code, e.g. "fr", with no country.
        configuration.setLocale(new Locale(language));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /** The activity in front, or the app when none is. */
    public Context getCurrentContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : this;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The last resumed activity stays current through pause and stop, until it is
            // destroyed.
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the tracked one, so a screen resumed
            // since keeps its place.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
