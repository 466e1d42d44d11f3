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
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.data.PreferenceStore;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.di.component.AppComponent;
import com.mingle.twine.di.component.DaggerAppComponent;
import com.mingle.twine.di.module.AppModule;
import com.mingle.twine.models.eventbus.NewMatchedNotificationEvent;
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.net.pusher.PusherManager;
import com.mingle.twine.utils.FeedManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Locale;

import io.reactivex.schedulers.Schedulers;

/**
 * The app: sets up the API client once and keeps track of the screen in front.
 */
public class TwineApplication extends Application {
    private static TwineApplication instance;
    private RetrofitHelper retrofitHelper;
    private AppComponent appComponent;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        retrofitHelper = new RetrofitHelper();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        retrofitHelper.initApi(this, getString(R.string.app_name), getAppVersion(),
                metrics.widthPixels + "x" + metrics.heightPixels, PreferenceStore.getInstance().getDeviceId(this));
        ApiRepository.getInstance().getActionTokenSettings()
                .subscribeOn(Schedulers.io())
                .subscribe(response -> FeedManager.getInstance().setActionTokenSettings(response.getActionTokenSettings()),
                        ErrorLogger::logException);
    }

    private String getAppVersion() {
        try {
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
        EventBus.getDefault().post(event);
    }

    /** Applies the language (a language code) to the app's resources. */
    public void updateLanguage(String language) {
        Configuration configuration = new Configuration(getResources().getConfiguration());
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
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
