package com.mingle.twine.utils.analytics;

import android.util.Log;

import com.mingle.twine.models.FlurryEvent;
import com.mingle.twine.models.FlurryLogPurchase;

import java.util.Map;

/**
 * The app's analytics events, written to the log as FlurryEvent properties (no outside service).
 */
public class AnalyticsLogger {
    private static final String TAG = "Analytics";

    private static void log(String eventName, FlurryEvent event) {
        Log.i(TAG, eventName + "\n" + event.describeProperties());
    }

    public static void logScreen(String screen) {
        log("screen_view", new FlurryEvent().addStringProperty(FlurryEvent.SCREEN, screen));
    }

    /** An action on the get-coins popup ("get coins", "cancel", "watch_ad") and why it opened. */
    public static void logGetCoinsAction(String action, String cause) {
        log("get_coins_popup", new FlurryEvent().addStringProperty("action", action)
                .addStringProperty(FlurryEvent.CAUSE, cause == null ? "" : cause));
    }

    public static void logWatchRewardedVideo() {
        log("watch_rewarded_video", new FlurryEvent());
    }

    public static void logPurchaseClick(String productId, String screen) {
        log("purchase_click", new FlurryEvent().addStringProperty(FlurryEvent.PRODUCT_ID, productId)
                .addStringProperty(FlurryEvent.AT_SCREEN, screen));
    }

    public static void logPurchase(FlurryLogPurchase purchase) {
        FlurryEvent event = new FlurryEvent()
                .addStringProperty("title", purchase.getTitle())
                .addStringProperty(FlurryEvent.PRODUCT_ID, purchase.getSku())
                .addIntProperty("quantity", purchase.getQuantity())
                .addFloatProperty("price", (float) purchase.getPrice())
                .addStringProperty("currency", purchase.getCurrency())
                .addStringProperty("order_id", purchase.getOrderId());
        for (Map.Entry<String, String> param : purchase.getParams().entrySet()) {
            event.addStringProperty(param.getKey(), param.getValue());
        }
        log("purchase", event);
    }

    public static void logPurchaseSuccess(String productId) {
        log("purchase_success", new FlurryEvent().addStringProperty(FlurryEvent.PRODUCT_ID, productId));
    }

    public static void logLuckySpinReward(String rewardName, boolean isPowerAccount) {
        log("lucky_spin_reward", new FlurryEvent().addStringProperty(FlurryEvent.REWARD_NAME, rewardName)
                .addStringProperty(FlurryEvent.IS_PA, isPowerAccount ? FlurryEvent.TRUE : FlurryEvent.FALSE));
    }
}
