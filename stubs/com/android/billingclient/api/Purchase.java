package com.android.billingclient.api;

import java.util.ArrayList;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public class Purchase {
    private final String _productId;
    private final String _purchaseToken;

    Purchase(String productId, String purchaseToken) {
        _productId = productId;
        _purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(_productId);
        return skus;
    }

    public String getPurchaseToken() {
        return _purchaseToken;
    }
}
