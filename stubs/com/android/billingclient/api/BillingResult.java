package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public final class BillingResult {
    private int _responseCode;
    private String _debugMessage = "";

    public int getResponseCode() {
        return _responseCode;
    }

    public String getDebugMessage() {
        return _debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult _result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            _result._responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            _result._debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return _result;
        }
    }
}
