/*
 * Configures and starts the Appodeal ad SDK for the current user, and later tears its ad types
 * down again. initAppodeal sets the user id, banner, caching and native-ad options, then calls
 * Appodeal.initialize. After that it registers rewarded-video callbacks that post a
 * ReloadRewardVideoEvent on the default EventBus when a video loads or finishes. destroyAds
 * releases each ad type by its flag.
 */
package com.mingle.twine.utils;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.Native;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.innovate.BlackPeopleMingle.R;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;

import org.greenrobot.eventbus.EventBus;

public class AppodealHelper {

    public static void initAppodeal(Activity activity) {
        User userLocal = UserDataManager.getInstance().getCurrentUser();
        // With no signed-in user the SDK gets the id "0", so ad setup does not depend on a login.
        int userId = userLocal != null ? userLocal.getId() : 0;
        String key = activity.getString(R.string.tw_appodeal_key);

        Appodeal.disableLocationPermissionCheck();
        Appodeal.disableWriteExternalStoragePermissionCheck();

        Appodeal.setUserId(String.valueOf(userId));
        Appodeal.setSmartBanners(true);
        Appodeal.setBannerAnimation(true);

        Appodeal.setAutoCache(512, false);
        Appodeal.setAutoCache(135, true);
        Appodeal.setNativeAdType(Native.NativeAdType.Auto);
        Appodeal.setRequiredNativeMediaAssetType(Native.MediaAssetType.ALL);

        // The option setters above run before this call so the SDK starts with them in place; the
        // callbacks are attached only after it.
        Appodeal.initialize(activity, key, 647, true);

        Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean precache) {
                // Called when rewarded video is loaded
                EventBus.getDefault().post(new ReloadRewardVideoEvent());
            }

            @Override
            public void onRewardedVideoFailedToLoad() {

            }

            @Override
            public void onRewardedVideoShown() {

            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {

                // A completed video counts as user activity: the current time in milliseconds goes
                // to FeedManager before the reload event is posted, so listeners reacting to the
                // event see the new time.
                FeedManager.getInstance().setLastActivityTime(System.currentTimeMillis());
                EventBus.getDefault().post(new ReloadRewardVideoEvent());
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {

            }

            @Override
            public void onRewardedVideoExpired() {

            }

            @Override
            public void onRewardedVideoClicked() {

            }

            @Override
            public void onRewardedVideoShowFailed() {

            }
        });
    }

    // Destroys all ad types
    public static void destroyAds() {
        Appodeal.destroy(4);
        Appodeal.destroy(3);
        Appodeal.destroy(512);
        Appodeal.destroy(Appodeal.REWARDED_VIDEO);
    }
}
