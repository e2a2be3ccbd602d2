package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public final class ConsumeParams {
    private String _purchaseToken;

    public String getPurchaseToken() {
        return _purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams _params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            _params._purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return _params;
        }
    }
}
