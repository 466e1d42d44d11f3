// Stand-in for the Appodeal ads SDK 2.x (com.appodeal.ads:sdk), not served here: only the members the app calls.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * No ad network is reachable here. Initialising with rewarded video reports one loaded (on the
 * main thread, as the SDK does); showing it reports it shown, finished (reward 1) and closed, and
 * the next one loads again. Other ad types show nothing.
 */
public class Appodeal {
    public static final int REWARDED_VIDEO = 128;
    private static final String TAG = "AppodealStandIn";

    private static int initializedTypes;
    private static boolean rewardedVideoLoaded;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    /**
     * This and the settings below are accepted and ignored, while the SDK applies them.
     */
    public static void disableLocationPermissionCheck() {
    }

    public static void disableWriteExternalStoragePermissionCheck() {
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    public static void setSmartBanners(boolean enabled) {
    }

    public static void setBannerAnimation(boolean animate) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setNativeAdType(Native.NativeAdType type) {
    }

    public static void setRequiredNativeMediaAssetType(Native.MediaAssetType type) {
    }

    /**
     * The consent flag is ignored here, while the SDK uses it for personalised ads.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        Log.i(TAG, "initialised with key " + appKey + " for ad types " + adTypes);
        initializedTypes = adTypes;
        loadRewardedVideo();
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return (adTypes & REWARDED_VIDEO) != 0 && rewardedVideoLoaded;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & REWARDED_VIDEO) == 0 || !rewardedVideoLoaded) {
            return false;
        }
        rewardedVideoLoaded = false;
        Log.i(TAG, "showing a rewarded video");
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoCallbacks callbacks = rewardedVideoCallbacks;
            if (callbacks != null) {
                callbacks.onRewardedVideoShown();
                callbacks.onRewardedVideoFinished(1, "coins");
                callbacks.onRewardedVideoClosed(true);
            }
            loadRewardedVideo();
        });
        return true;
    }

    public static void destroy(int adTypes) {
        if ((adTypes & REWARDED_VIDEO) != 0) {
            rewardedVideoLoaded = false;
        }
        initializedTypes &= ~adTypes;
    }

    private static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if ((initializedTypes & REWARDED_VIDEO) == 0) {
                return;
            }
            rewardedVideoLoaded = true;
            if (rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            }
        });
    }
}
