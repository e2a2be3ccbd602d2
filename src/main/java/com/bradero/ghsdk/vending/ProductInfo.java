/*
 * Reads the price of a one-time offer. Amounts are in micros, so 1,990,000 stands for 1.99 in the
 * currency from getPriceCurrencyCode.
 */
package com.bradero.ghsdk.vending;

import com.android.billingclient.api.ProductDetails;

/**
 * The price of a product's one-time offer.
 */
public class ProductInfo {
    private final ProductDetails.OneTimePurchaseOfferDetails _offer;

    ProductInfo(ProductDetails.OneTimePurchaseOfferDetails offer) {
        _offer = offer;
    }

    public long getPriceAmountMicros() {
        return _offer.getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return _offer.getPriceCurrencyCode();
    }

    public String getFormattedPrice() {
        return _offer.getFormattedPrice();
    }
}
