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
import com.mingle.twine.net.RetrofitHelper;
import com.mingle.twine.utils.FeedManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import io.reactivex.schedulers.Schedulers;

/**
 * The app: sets up the API client once and keeps track of the screen in front.
 */
public class TwineApplication extends Application {
    private static TwineApplication instance;
    private RetrofitHelper retrofitHelper;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static TwineApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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

    public RetrofitHelper getRetrofitHelper() {
        return retrofitHelper;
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
