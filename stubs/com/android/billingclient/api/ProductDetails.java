/*
 * Holds fixed product fields filled in by BillingClient.addProduct. The constructors are
 * package-private, so only code in this package creates these objects.
 */
package com.android.billingclient.api;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names.
 */
public final class ProductDetails {
    private final String _productId;
    private final String _title;
    private final String _description;
    private final OneTimePurchaseOfferDetails _offer;

    ProductDetails(String productId, String title, String description, OneTimePurchaseOfferDetails offer) {
        _productId = productId;
        _title = title;
        _description = description;
        _offer = offer;
    }

    public String getProductId() {
        return _productId;
    }

    public String getTitle() {
        return _title;
    }

    public String getDescription() {
        return _description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return _offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long _priceAmountMicros;
        private final String _priceCurrencyCode;
        private final String _formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            _priceAmountMicros = priceAmountMicros;
            _priceCurrencyCode = priceCurrencyCode;
            _formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return _priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return _priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return _formattedPrice;
        }
    }
}
