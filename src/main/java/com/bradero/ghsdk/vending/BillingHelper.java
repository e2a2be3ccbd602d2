/*
 * Wraps one Play Billing client. initialize builds and connects it and routes every purchase
 * update to the listener set beforehand. refreshInventory and getSkuDetailsSync fill a per-product
 * cache of details through _queryProductDetails, which asks the store only for ids not cached yet.
 * launchBillingFlow and resetPurchases then act on those details and the inventory. initialize
 * must come before any other call that uses the client, because _billingClient stays null until
 * then.
 */
package com.bradero.ghsdk.vending;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bradero.ghsdk.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Play Billing for one-time products. Product details are kept once queried; the owned purchases
 * are those of the last inventory refresh.
 */
public class BillingHelper {
    private static final String _tag = "billing-helper";

    /**
     * Null until initialize; every store call goes through it.
     */
    private BillingClient _billingClient = null;
    /**
     * Must be set before the store reports any purchase update, as the client's listener calls it
     * directly.
     */
    private PurchaseUpdatedListener _purchaseUpdateListener = null;
    /**
     * Store callbacks write it while getSkuDetailsSync reads it on a worker thread, hence the
     * concurrent map. Entries are only added, never removed, so details once fetched stay for this
     * object's life.
     */
    private final Map<String, ProductDetails> _productDetails = new ConcurrentHashMap<>();
    private final Inventory _inventory = new Inventory();

    public interface PurchaseUpdatedListener {
        void onPurchaseUpdatedListener(BillingResult billingResult, Purchase purchase);
    }

    public interface InitializeResponseListener {
        void onInitializeCompleted(boolean success);
    }

    public interface RefreshInventoryResponseListener {
        void onRefreshCompleted();
    }

    /**
     * refreshInventory replaces the list as a whole and resetPurchases removes consumed entries
     * from it; getAllPurchases returns that live list.
     */
    public static class Inventory {
        private List<Purchase> _purchases = new ArrayList<>();

        public List<Purchase> getAllPurchases() {
            return _purchases;
        }
    }

    /**
     * The public key is not read: nothing here checks a purchase's signature.
     */
    public BillingHelper(String googlePlayPublicKey) {
    }

    public void setPurchaseUpdateListener(PurchaseUpdatedListener listener) {
        _purchaseUpdateListener = listener;
    }

    /**
     * Connects to the store and reports success or failure once.
     */
    public void initialize(Activity activity, final InitializeResponseListener listener) {
        _billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // One call per purchase, or one with a null purchase when there is none.
                        if (purchases == null || purchases.isEmpty()) {
                            _purchaseUpdateListener.onPurchaseUpdatedListener(billingResult, null);
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            _purchaseUpdateListener.onPurchaseUpdatedListener(billingResult, purchase);
                        }
                    }
                })
                .enablePendingPurchases()
                .build();

        _billingClient.startConnection(new BillingClientStateListener() {
            // The store can report setup and then a disconnect, or several disconnects. Only the
            // first outcome reaches the caller, so a disconnect after a successful setup does not
            // report a failure.
            private boolean _reported = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.info(_tag, "billing setup finished: " + billingResult.getResponseCode());
                // Only an OK response counts as success.
                _report(billingResult.getResponseCode() == BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.warn(_tag, "billing service disconnected");
                _report(false);
            }

            private void _report(boolean success) {
                if (!_reported) {
                    _reported = true;
                    listener.onInitializeCompleted(success);
                }
            }
        });
    }

    /**
     * Null when the store returns no such product; on the main thread also when it is not cached
     * yet.
     */
    public ProductDetails getSkuDetailsSync(String productId) {
        List<ProductDetails> details = getSkuDetailsSync(Collections.singletonList(productId));
        return details.isEmpty() ? null : details.get(0);
    }

    /**
     * Queries the products not known yet and waits for the store's answer. The store answers on
     * the main thread, so a call on the main thread can't wait and gets the known products only.
     */
    public List<ProductDetails> getSkuDetailsSync(List<String> productIds) {
        List<ProductDetails> result = new ArrayList<>();
        // Null input gives an empty list without touching the store.
        if (productIds == null) {
            return result;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Counted down once, when _queryProductDetails runs done: either at once when every id
            // is cached, or from the store's callback.
            final CountDownLatch done = new CountDownLatch(1);
            _queryProductDetails(productIds, new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            try {
                // An interrupt ends the wait early, and the result then holds only what is cached
                // by then.
                done.await();
            } catch (InterruptedException e) {
                Logger.error(_tag, e);
            }
        }

        // Keeps the input order and drops ids with no details. Example: ids [a, b] with only b
        // known give [b].
        for (String productId : productIds) {
            ProductDetails details = _productDetails.get(productId);
            if (details != null) {
                result.add(details);
            }
        }
        return result;
    }

    public ProductInfo getProductInfo(ProductDetails productDetails) {
        if (productDetails == null || productDetails.getOneTimePurchaseOfferDetails() == null) {
            return null;
        }
        return new ProductInfo(productDetails.getOneTimePurchaseOfferDetails());
    }

    public BillingResult launchBillingFlow(Activity activity, ProductDetails productDetails) {
        // One product per flow. The returned result is only the store's immediate answer; the
        // purchase outcome arrives through the listener set in initialize.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()))
                .build();
        return _billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Queries the owned purchases and the details of their products, then calls back. A failed
     * query keeps the inventory as it was.
     */
    public void refreshInventory(final RefreshInventoryResponseListener listener) {
        _billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Logger.error(_tag, "purchases query failed: " + billingResult.getResponseCode());
                    // Called even on failure, so a caller waiting for the refresh always resumes.
                    listener.onRefreshCompleted();
                    return;
                }

                // A copy, so consume callbacks that remove entries never change the store's own
                // list.
                _inventory._purchases = new ArrayList<>(purchases);
                List<String> productIds = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    // A purchase can cover several products, and all their ids are gathered.
                    productIds.addAll(purchase.getSkus());
                }
                // The caller hears back only once the owned products' details are cached, so it
                // can price them right away.
                _queryProductDetails(productIds, new Runnable() {
                    @Override
                    public void run() {
                        listener.onRefreshCompleted();
                    }
                });
            }
        });
    }

    public Inventory getInventory() {
        return _inventory;
    }

    /**
     * Consumes every owned purchase, so that it can be bought again.
     */
    public void resetPurchases() {
        // Loops over a copy, so removals by the consume callbacks cannot disturb the iteration.
        for (final Purchase purchase : new ArrayList<>(_inventory._purchases)) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            _billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Logger.info(_tag, "consumed " + purchaseToken + ": " + billingResult.getResponseCode());
                    // Only a confirmed consume removes the purchase; one that fails stays owned,
                    // and a later call tries it again.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        _inventory._purchases.remove(purchase);
                    }
                }
            });
        }
    }

    /**
     * The currency of the known products' prices, or "" before any is known.
     */
    public String getStoreCurrencyCode() {
        // Takes the first cached product that has a one-time offer. Map order is not fixed, so
        // with several currencies the code returned is not defined.
        for (ProductDetails details : _productDetails.values()) {
            ProductInfo info = getProductInfo(details);
            if (info != null) {
                return info.getPriceCurrencyCode();
            }
        }
        return "";
    }

    private void _queryProductDetails(List<String> productIds, final Runnable done) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            // Only uncached ids are requested. When all are cached, done runs at once on the
            // calling thread.
            if (!_productDetails.containsKey(productId)) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }
        if (products.isEmpty()) {
            done.run();
            return;
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        _billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // Every returned product is cached regardless of the response code, and done runs
                // in either case.
                for (ProductDetails details : productDetailsList) {
                    _productDetails.put(details.getProductId(), details);
                }
                done.run();
            }
        });
    }
}
