// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x), which cannot run here: only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in's client. It connects at once, answers SKU details for the SKUs asked (with a price
 * text that says it is the stand-in's), owns nothing, and ends every purchase flow unpaid (no
 * money can change hands here). Only a test's own call to {@link #reportPurchases} makes it report
 * a purchase, which then goes through the app's signature check like any other. Answers come on
 * the main thread, as Play's do.
 */
public final class PlayBillingStandIn extends BillingClient {
    public static final String PRICE = "0.99 USD (Play Billing stand-in)";
    private static final String TAG = "PlayBillingStandIn";
    private static PlayBillingStandIn lastClient;
    private static final List<BillingFlowParams> launchedFlows = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    PlayBillingStandIn(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastClient = this;
    }

    /** The purchase flows launched so far (for tests). */
    public static synchronized List<BillingFlowParams> launchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    /** Test-only: makes the newest client report these purchases, as Play would after a payment. */
    public static void reportPurchases(List<Purchase> purchases) {
        PlayBillingStandIn client = lastClient;
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        client.main.post(() -> client.listener.onPurchasesUpdated(ok, purchases));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported supported, where Play answers FEATURE_NOT_SUPPORTED for a
        // feature the device lacks.
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<>());
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", params.getSkuType())
                        .put("title", sku + " (Play Billing stand-in)")
                        .put("price", PRICE)
                        .put("price_amount_micros", 990000L)
                        .put("price_currency_code", "USD");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (PlayBillingStandIn.class) {
            launchedFlows.add(params);
        }
        Log.i(TAG, "Purchase flow for " + params.getSkuDetails().getSku() + ": no payment is possible here");
        main.post(() -> listener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "Play Billing stand-in: nothing was paid"), Collections.emptyList()));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener responseListener) {
        main.post(() -> responseListener.onConsumeResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "Play Billing stand-in: nothing is owned"), consumeParams.getPurchaseToken()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "Play Billing stand-in: nothing is owned")));
    }
}
