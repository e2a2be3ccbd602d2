package com.bradero.ghsdk;

/**
 * Types shared with the native layer.
 */
public class Types {

    /**
     * Receives the events of InAppPurchase. Prices are in the store currency's units.
     */
    public interface InAppPurchaseEventCallback {
        void onPurchaseStarted(String productId, double price, String currencyCode);
        void onPurchaseSucceeded(String productId, double price, String currencyCode, String token);
        void onPurchaseFailed(String productId, double price, String currencyCode, int billingResponse);
        void onPurchaseProductRestored(String productId, double price, String currencyCode, String token);
        void onPurchaseRestoreCompleted();
        void onPurchaseRestoreFailed(int errorCode);
    }

    /**
     * Result codes handed to native code. NotInitialized is the code that InAppPurchase also
     * reports as a restore failure when billing is not ready (268435456).
     */
    public enum ResultCode {
        Success(0),
        NotInitialized(0x10000000);

        private final int _value;

        ResultCode(int value) { _value = value; }

        public int toInt() { return _value; }
    }
}
