// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x), which cannot run here: only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/** The Play Billing client; {@link #newBuilder} gives the stand-in ({@link PlayBillingStandIn}). */
public abstract class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult isFeatureSupported(String feature);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void consumeAsync(ConsumeParams consumeParams, ConsumeResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play's build() throws when no listener was set or enablePendingPurchases() was not
         * called; this one always returns a PlayBillingStandIn and ignores the context.
         */
        public BillingClient build() {
            return new PlayBillingStandIn(listener);
        }
    }
}
