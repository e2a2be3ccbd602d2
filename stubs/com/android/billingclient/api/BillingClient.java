package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Stand-in for Google Play Billing (not served by the registries here): only what BillingHelper
 * calls, in the real names. The store is a catalogue of products that a
 * caller adds with addProduct. It answers unpaid: a purchase flow ends USER_CANCELED with no
 * purchase, unless a test's own call to payNextFlow made the next flow paid; that one ends OK with
 * a purchase of its own token, owned until consumed. Every answer is posted to the main looper.
 */
public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> _catalogue = new LinkedHashMap<>();
    private static final List<Purchase> _owned = new ArrayList<>();
    private static boolean _payNextFlow = false;
    private static int _lastToken = 0;

    /** Stand-in only: adds a one-time product to the store's catalogue. */
    public static void addProduct(String productId, String title, String description, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        _catalogue.put(productId, new ProductDetails(productId, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode, format.format(priceAmountMicros / 1000000.0))));
    }

    /** Stand-in only, for a test's own call: the next purchase flow is paid. */
    public static void payNextFlow() {
        _payNextFlow = true;
    }

    private final PurchasesUpdatedListener _listener;
    private final Handler _main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    private static BillingResult _result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public void startConnection(final BillingClientStateListener listener) {
        _main.post(() -> listener.onBillingSetupFinished(_result(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        _main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (_catalogue.containsKey(product.getProductId())) {
                    found.add(_catalogue.get(product.getProductId()));
                }
            }
            listener.onProductDetailsResponse(_result(found.isEmpty() ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.OK), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String productId = params.getProductDetails().getProductId();
        final boolean paid = _payNextFlow;
        _payNextFlow = false;
        _main.post(() -> {
            if (!paid) {
                _listener.onPurchasesUpdated(_result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(productId, "token-" + (++_lastToken));
            _owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            _listener.onPurchasesUpdated(_result(BillingResponseCode.OK), purchases);
        });
        return _result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String productType, final PurchasesResponseListener listener) {
        _main.post(() -> listener.onQueryPurchasesResponse(_result(BillingResponseCode.OK), new ArrayList<>(_owned)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        _main.post(() -> {
            boolean owned = _owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            listener.onConsumeResponse(_result(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
        });
    }
}
