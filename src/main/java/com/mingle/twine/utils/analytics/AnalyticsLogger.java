/*
 * Builds one named analytics event per app action and writes it through ErrorLogger under the
 * "Analytics" tag. Each public method puts its arguments into a new FlurryEvent as named
 * properties and hands it to the private logEvent, so every event takes the same path. The static
 * source is the only shared state. It is read, never reset, by the one-argument logEvent overload,
 * which trackPageView also uses, so a caller sets source before those calls and it stays until
 * changed.
 */
package com.mingle.twine.utils.analytics;

import com.mingle.global.tokenhash.ErrorLogger;
import com.mingle.twine.models.FlurryEvent;
import com.mingle.twine.models.FlurryLogPurchase;
import com.mingle.twine.models.RewardAd;

import java.util.Map;

/**
 * The app's analytics events, written to the log as FlurryEvent properties (no outside service).
 */
public class AnalyticsLogger {
    /** The screen the next events come from ("videos", ...), sent with them as from_screen. */
    public static String source;

    /**
     * Every event ends here: the message is the event name, a newline, then the properties as
     * FlurryEvent describes them.
     */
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
        // A null reward is still logged, with amount 0, instead of failing.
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

    public static void logScreen(String screen) {
        logEvent("screen_view", new FlurryEvent().addStringProperty(FlurryEvent.SCREEN, screen));
    }

    /** An action on the get-coins popup ("get coins", "cancel", "watch_ad") and why it opened. */
    public static void logGetCoinsAction(String action, String cause) {
        // A null cause is sent as an empty string; action goes through as given.
        logEvent("get_coins_popup", new FlurryEvent().addStringProperty("action", action)
                .addStringProperty(FlurryEvent.CAUSE, cause == null ? "" : cause));
    }

    public static void logWatchRewardedVideo() {
        logEvent("watch_rewarded_video", new FlurryEvent());
    }

    public static void logPurchaseClick(String productId, String screen) {
        logEvent("purchase_click", new FlurryEvent().addStringProperty(FlurryEvent.PRODUCT_ID, productId)
                .addStringProperty(FlurryEvent.AT_SCREEN, screen));
    }

    /**
     * purchase itself is dereferenced at once, so it must not be null.
     */
    public static void logPurchase(FlurryLogPurchase purchase) {
        FlurryEvent event = new FlurryEvent()
                .addStringProperty("title", purchase.getTitle())
                .addStringProperty(FlurryEvent.PRODUCT_ID, purchase.getSku())
                .addIntProperty("quantity", purchase.getQuantity())
                .addFloatProperty("price", (float) purchase.getPrice())
                .addStringProperty("currency", purchase.getCurrency())
                .addStringProperty("order_id", purchase.getOrderId());
        // Extra params from the purchase are added after the fixed properties; getParams() is
        // iterated directly, so it must return a map and not null.
        for (Map.Entry<String, String> param : purchase.getParams().entrySet()) {
            event.addStringProperty(param.getKey(), param.getValue());
        }
        logEvent("purchase", event);
    }

    public static void logPurchaseSuccess(String productId) {
        logEvent("purchase_success", new FlurryEvent().addStringProperty(FlurryEvent.PRODUCT_ID, productId));
    }

    public static void logLuckySpinReward(String rewardName, boolean isPowerAccount) {
        logEvent("lucky_spin_reward", new FlurryEvent().addStringProperty(FlurryEvent.REWARD_NAME, rewardName)
                .addStringProperty(FlurryEvent.IS_PA, isPowerAccount ? FlurryEvent.TRUE : FlurryEvent.FALSE));
    }

    /**
     * Reads source at call time; if it was never set, from_screen is sent as an empty string.
     */
    public static void logEvent(String name) {
        logEvent(name, new FlurryEvent().addStringProperty(FlurryEvent.FROM_SCREEN, source == null ? "" : source));
    }

    public static void logReportReason(String reason) {
        logEvent("report_user", new FlurryEvent().addStringProperty(FlurryEvent.REASON, reason));
    }

    /** A page of a feed was shown (for page-view counts). */
    public static void trackPageView() {
        // Goes through the overload above, so the page view carries whatever source currently
        // holds as from_screen.
        logEvent("page_view");
    }

    /** A profile was opened from this screen. */
    public static void logProfileSource(String screen) {
        // Unlike logEvent(String), the screen here comes from the argument, not from source.
        logEvent("open_profile", new FlurryEvent().addStringProperty(FlurryEvent.FROM_SCREEN, screen));
    }

    /** The upload tutorial was shown or closed. */
    public static void setTutorialVisible(boolean visible) {
        logEvent("upload_tutorial", new FlurryEvent().addBooleanProperty("visible", visible));
    }
}
