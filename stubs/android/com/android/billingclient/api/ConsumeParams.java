// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x), which cannot run here: only the members the app calls.
package com.android.billingclient.api;

public final class ConsumeParams {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // The builder's own instance rather than a fresh one, unlike Play's.
            return params;
        }
    }
}
