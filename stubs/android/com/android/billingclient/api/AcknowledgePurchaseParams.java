// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x), which cannot run here: only the members the app calls.
package com.android.billingclient.api;

/** The stand-in owns nothing to acknowledge, so it keeps nothing of the parameters. */
public final class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        /**
         * The token is ignored here, while Play's builder keeps it.
         */
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
