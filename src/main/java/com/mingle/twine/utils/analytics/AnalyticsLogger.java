package com.mingle.twine.utils.analytics;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.models.FlurryEvent;
import com.mingle.twine.models.RewardAd;

/**
 * The app's analytics events, written to the log as FlurryEvent properties (no outside service).
 */
public class AnalyticsLogger {

    private static void logEvent(String name, FlurryEvent properties) {
        ErrorLogger.log("Analytics", name + "\n" + properties.describeProperties());
    }

    public static void logCreditPurchase(String productId) {
        logEvent("credit_purchase", new FlurryEvent().addStringProperty("product_id", productId));
    }

    public static void logPowerAccountPurchase(String productId) {
        logEvent("power_account_purchase", new FlurryEvent().addStringProperty("product_id", productId));
    }

    public static void logRewardVideo(RewardAd rewardInfo) {
        logEvent("reward_video", new FlurryEvent().addIntProperty("amount", rewardInfo != null ? rewardInfo.getAmount() : 0));
    }

    public static void logPhotoVerified() {
        logEvent("photo_verified", new FlurryEvent());
    }

    public static void logAccountVerified() {
        logEvent("account_verified", new FlurryEvent());
    }

    public static void logPhotoVerificationFailed() {
        logEvent("photo_verification_failed", new FlurryEvent());
    }

    public static void logFilters(String distance, String ageRange) {
        logEvent("filters", new FlurryEvent().addStringProperty("distance", distance).addStringProperty("age_range", ageRange));
    }
}
