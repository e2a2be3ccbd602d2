/*
 * Wraps Google Play billing behind one shared instance that both Java callers and the static JNI
 * entry points use. initialize builds a BillingHelper, sends its purchase updates to
 * _handlePurchase, and marks the object ready once setup succeeds, then refreshes the inventory. A
 * purchase starts in _launchBillingFlow, and its outcome comes back through _handlePurchase. That
 * method notifies any pending one-shot listener, reports per-SKU success or failure to the event
 * handler, and refreshes the inventory again. The default event handler forwards each event to the
 * native callback pair stored by _setInAppPurchaseEventHandlerFromJNI, and drops events while no
 * callback is set.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bradero.ghsdk.vending.BillingHelper;
import com.bradero.ghsdk.vending.ProductInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class InAppPurchase {
    private static final String _tag = "iap";

    /**
     * Becomes true only when the helper reports successful initialization; until then purchase
     * launches are refused and inventory refreshes report a restore failure.
     */
    private boolean _ready = false;

    /**
     * Native callback and its parameter, stored as a pair under _mutex; a _callback of 0 means
     * there is no receiver, and the default handler then discards every event.
     */
    private long _callback = 0;
    private long _callbackParam = 0;
    /**
     * Set after each successful purchase update and cleared only through
     * _resetPurchasesChangedFromJNI, so native code can poll whether purchases changed since its
     * last check.
     */
    private boolean _purchasesChanged = false;

    /**
     * Guards _ready and the callback pair.
     */
    private final Object _mutex = new Object();

    /**
     * Stays null until initialize runs, so resetPurchases and getStoreCurrency need initialize to
     * have been called first.
     */
    protected BillingHelper _billingHelper = null;

    /**
     * Holds the most recently constructed object, because the constructor overwrites it; the
     * static JNI methods all act on whichever object is stored here.
     */
    protected static InAppPurchase _instance = null;

//region Initialization

    public InAppPurchase()
    {
        super();

        // Registering here makes an object created directly, not only through instance(), the
        // target of the JNI calls.
        _instance = this;
    }

    public static InAppPurchase instance()
    {
        if (_instance == null) {
            _instance = new InAppPurchase();
        }

        return _instance;
    }

    /**
     * Only the first call creates the helper; later calls keep it and ignore the new key. The
     * result is always true, since readiness arrives later through onInitializeCompleted.
     */
    public boolean initialize(String googlePlayPublicKey)
    {
        if (_billingHelper == null) {
            _billingHelper = _createBillingHelper(googlePlayPublicKey);

            // Attached before the helper is initialized, so updates delivered during or right
            // after setup already reach _handlePurchase.
            _billingHelper.setPurchaseUpdateListener(new BillingHelper.PurchaseUpdatedListener() {
                @Override
                public void onPurchaseUpdatedListener(BillingResult billingResult, Purchase purchase) {
                    _handlePurchase(billingResult, purchase);

                }
            });

            final Activity activity = Util.getMainActivity();
            _billingHelper.initialize(activity, new BillingHelper.InitializeResponseListener() {
                @Override
                public void onInitializeCompleted(boolean success) {
                    // If setup fails, _ready stays false and the refresh below only reports
                    // onPurchaseRestoreFailed instead of querying.
                    _ready = success;

                    _refreshInventory();
                }
            });
        }

        return true;
    }

    /**
     * Factory hook that lets a subclass supply its own BillingHelper.
     */
    protected BillingHelper _createBillingHelper(String googlePlayPublicKey) {
        return new BillingHelper(googlePlayPublicKey);
    }

//endregion

//region Internal Events

    void _handlePurchase(BillingResult billingResult, Purchase purchase) {
        Logger.info(_tag, "purchase updated (" + billingResult.getDebugMessage() + "): " + (purchase != null ? purchase.toString() : ""));

        // Each pending listener is notified once, whatever the response code, and then cleared, so
        // a later update never reaches it again.
        if (_purchaseFinishedListener != null) {
            IapResult ir = new IapResult();
            // Success means response code OK; token is empty when the update carried no purchase.
            ir.success    = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            ir.token      = purchase != null ? purchase.getPurchaseToken() : "";
            ir.errorCode  = billingResult.getResponseCode();
            ir.message    = billingResult.getDebugMessage();

            _purchaseFinishedListener.onPurchaseFinished(ir);
            _purchaseFinishedListener = null;
        }

        if (_purchaseProductFromJniListener != null) {
            _purchaseProductFromJniListener.onPurchaseFinished(billingResult);
            _purchaseProductFromJniListener = null;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Logger.error(_tag, "Purchase update error " + billingResult.getResponseCode() + ": "
                    + billingResult.getDebugMessage());

            Logger.info(_tag, "purchase status: failed (code=" + billingResult.getResponseCode() +
                    ", description=" + billingResult.getDebugMessage() + (purchase != null ? "" : ", purchase=null") + ")");

            // Failures are reported per SKU of the purchase when one is present. With no purchase,
            // a single event goes out with an empty product, price 0 and an empty currency.
            if (_eventHandler != null) {
                // TODO - can we send all failed products at once? or should one event per product be sent?
                if (purchase != null) {
                    for (String sku : purchase.getSkus()) {
                        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(sku);
                        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);

                        // Prices come in micros, so 1990000 becomes 1990000 / 1000000.0 = 1.99. If
                        // no ProductInfo is found, the event gets price 0 and an empty currency.
                        _eventHandler.onPurchaseFailed(sku, productInfo != null ? productInfo.getPriceAmountMicros()/1000000.0 : 0, productInfo != null ? productInfo.getPriceCurrencyCode() : "", billingResult.getResponseCode());
                    }
                } else {
                    _eventHandler.onPurchaseFailed("", 0, "", billingResult.getResponseCode());
                }
            }

            return;
        }

        Logger.info(_tag, "purchase status: succeeded");

        _purchasesChanged = true;

        // A purchase may hold several SKUs, and each one gets its own success event carrying the
        // same purchase token.
        if ((_eventHandler != null) && (purchase != null)) {
            // NOTE - a purchase may contain multiple items
            for (String sku : purchase.getSkus()) {
                ProductDetails productDetails = _billingHelper.getSkuDetailsSync(sku);
                ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);

                _eventHandler.onPurchaseSucceeded(sku, productInfo != null ? productInfo.getPriceAmountMicros()/1000000.0 : 0, productInfo != null ? productInfo.getPriceCurrencyCode() : "", purchase.getPurchaseToken());
            }
        }

        // Refreshing afterwards re-sends owned purchases as restored events and ends with
        // onPurchaseRestoreCompleted.
        _refreshInventory();
    }

//endregion

//region Interface

    public JSONArray getProductInformation(List<String> skusList)
    {
        // Any exception, such as an uninitialized helper, is logged and turned into a null result.
        try {
            return _getProductInformation(skusList);
        } catch (Exception e) {
            Logger.error(_tag, e);
            return null;
        }
    }

    /**
     * Result handed to OnPurchaseFinishedListener, filled from the BillingResult and purchase of
     * the update.
     */
    public static class IapResult {
        public String token;
        public boolean success;
        public int errorCode;
        public String message;

        /**
         * A null source leaves every field unchanged.
         */
        void copy(IapResult result) {
            if (result != null) {
                token = result.token;
                success = result.success;
                errorCode = result.errorCode;
                message = result.message;
            }
        }
    }

    /**
     * Only one listener can be pending; setting a new one replaces the previous one without
     * notifying it.
     */
    private OnPurchaseFinishedListener _purchaseFinishedListener = null;

    void setPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        _purchaseFinishedListener = listener;
    }

    /**
     * The listener is installed before the launch so it is in place when the update arrives. The
     * returned boolean only says whether the flow started; the final outcome comes through the
     * listener.
     */
    public boolean purchaseProduct(String productId, OnPurchaseFinishedListener listener)
    {
        try {
            setPurchaseFinishedListener(listener);

            BillingResult result = _launchBillingFlow(productId);
            return result.getResponseCode() == BillingResponseCode.OK;
        } catch (Exception e) {
            Logger.error(_tag, e);
            return false;
        }
    }

    public void resetPurchases() {
        _billingHelper.resetPurchases();
    }

    public String getStoreCurrency()
    {
        return _billingHelper.getStoreCurrencyCode();
    }

//endregion

//region Logic Implementation

    protected void setInternalInAppPurchaseEventHandler(Types.InAppPurchaseEventCallback inAppPurchaseEventHandler) {
        // Replaces the event sink; restoreInternalInAppPurchaseEventHandler switches back to the
        // default forwarder.
        _eventHandler = inAppPurchaseEventHandler;
    }

    protected void restoreInternalInAppPurchaseEventHandler() {
        _eventHandler = _eventHandlerDefault;
    }

    private boolean _isReady()
    {
        synchronized (_mutex) { return _ready; }
    }

    private JSONArray _getProductInformation(List<String> skusList) throws Exception
    {
        // skusList must be non-null, because it is converted to an array for logging before any
        // query.
        Logger.info(_tag, "getting product info for: " + Arrays.toString(skusList.toArray()));

        List<ProductDetails> skuList = _billingHelper.getSkuDetailsSync(skusList);

        JSONArray productsJsonArray = new JSONArray();
        if (skuList != null) {
            for (ProductDetails details : skuList) {
                ProductInfo info = _billingHelper.getProductInfo(details);
                // Products the helper cannot turn into a ProductInfo are skipped, so the array can
                // be shorter than the request, and it is empty when the query returns null.
                if (info == null) {
                    continue;
                }

                JSONObject productObj = new JSONObject();
                productObj.put("id", details.getProductId());
                productObj.put("title", details.getTitle());
                productObj.put("description", details.getDescription());
                productObj.put("localizedPrice", info.getFormattedPrice());
                productObj.put("price", info.getPriceAmountMicros() / 1000000.0);
                productObj.put("currencyCode", info.getPriceCurrencyCode());

                productsJsonArray.put(productObj);
            }
        }

        Logger.info(_tag, "received product info: " + productsJsonArray.toString());

        return productsJsonArray;
    }

    /**
     * Checks readiness first, then whether the product exists. Each failed check returns a
     * synthetic BillingResult without launching anything, so start events fire only for products
     * that passed both checks.
     */
    private BillingResult _launchBillingFlow(String productId)
    {
        Logger.info(_tag, "starting to purchase product: " + productId);

        if (!_isReady()) {
            Logger.info(_tag, "In App Billing not initialized");

            // SERVICE_DISCONNECTED is reported when initialization has not completed successfully.
            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("In App Billing not initialized").build();
        }

        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(productId);
        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);
        if (productInfo == null) {
            Logger.info(_tag, "The product " + productId + " does not exist");

            return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("The product does not exist").build();
        }

        if (_eventHandler != null) {
            _eventHandler.onPurchaseStarted(productId, productInfo.getPriceAmountMicros()/1000000.0, productInfo.getPriceCurrencyCode());
        }

        // Checkout tracking gets the same price conversion as the start event.
        AppsFlyer.trackInitiatedCheckout(productId, productInfo.getPriceAmountMicros()/1000000.0, productInfo.getPriceCurrencyCode());

        final Activity activity = Util.getMainActivity();
        // The flow is launched from the main activity; its BillingResult tells only whether the
        // launch succeeded.
        return _billingHelper.launchBillingFlow(activity, productDetails);
    }

    /**
     * Without readiness, this sends onPurchaseRestoreFailed with a fixed code and stops.
     */
    private void _refreshInventory()
    {
        Logger.info(_tag, "start to refresh inventory");

        if (!_isReady()) {
            Logger.error(_tag, "inventory refresh aborted because IAP has not been initialized yet");

            if (_eventHandler != null) {
                _eventHandler.onPurchaseRestoreFailed(268435456);
            }

            return;
        }

        // Asynchronous: one restored event is sent for every SKU of every purchase in the
        // refreshed inventory, then one completion event. For example, two purchases holding one
        // and two SKUs give three restored events, then onPurchaseRestoreCompleted.
        _billingHelper.refreshInventory(new BillingHelper.RefreshInventoryResponseListener() {
            @Override
            public void onRefreshCompleted() {
                List<Purchase> allPurchases = _billingHelper.getInventory().getAllPurchases();

                for (Purchase purchase : allPurchases) {
                    for (String product : purchase.getSkus()) {

                        ProductDetails productDetails = _billingHelper.getSkuDetailsSync(product);
                        ProductInfo productInfo = _billingHelper.getProductInfo(productDetails);

                        // A missing ProductInfo gives price 0 and an empty currency rather than
                        // skipping the SKU.
                        double price = productInfo != null ? productInfo.getPriceAmountMicros()/1000000.0 : 0;
                        String currencyCode = productInfo != null ? productInfo.getPriceCurrencyCode() : "";

                        if (_eventHandler != null) {
                            _eventHandler.onPurchaseProductRestored(product, price, currencyCode, purchase.getPurchaseToken());
                        }

                        Logger.debug(_tag, "refreshing inventory: [" + product + ", " + price + ", " + currencyCode + "]");
                    }
                }

                Logger.info(_tag, "refresh inventory finished correctly");

                if (_eventHandler != null) {
                    _eventHandler.onPurchaseRestoreCompleted();
                }
            }
        });
    }

//endregion

//region JNI Layer

    private static boolean _initializeFromJNI(String googlePlayPublicKey) {
        // Creates the shared instance on first use.
        return InAppPurchase.instance().initialize(googlePlayPublicKey);
    }

    private static String _getStoreCurrencyFromJNI()
    {
        // Returns an empty string when nothing has been constructed yet.
        if (_instance != null) {
            return _instance.getStoreCurrency();
        }

        return "";
    }

    /**
     * Ignored until an instance exists.
     */
    private static void _setInAppPurchaseEventHandlerFromJNI(long callback, long callbackParam) {
        if (_instance == null) {
            return;
        }

        // Both values are written together under the lock, so the default handler sees a
        // consistent pair.
        synchronized (_instance._mutex) {
            _instance._callback = callback;
            _instance._callbackParam = callbackParam;
        }

        // When billing is already ready, a refresh is queued so the new callback hears about
        // purchases that were made before it was registered.
        if (_instance._isReady()) {
            // this call will trigger events for already purchased consumables
            _refreshInventoryFromJNI();
        }
    }

    private static boolean _isReadyFromJNI() {
        return _instance != null && _instance._isReady();
    }

    /**
     * Returns Success as soon as the refresh is queued on the main looper; inventory results
     * arrive later through the event handler, not through this value.
     */
    private static int _refreshInventoryFromJNI()
    {
        if (_instance == null) {
            return Types.ResultCode.NotInitialized.toInt();
        }
        if (_instance._billingHelper == null) {
            return Types.ResultCode.NotInitialized.toInt();
        }

        final Handler iHandler = new Handler(Looper.getMainLooper());

        iHandler.post(new Runnable() {
            @Override
            public void run()
            {
                _instance._refreshInventory();
            }
        });

        return Types.ResultCode.Success.toInt();
    }

    /**
     * Takes a JSON array string such as ["a","b"] and returns {"products":[...],"error":""}. Any
     * exception, including invalid JSON or a missing instance, yields the fixed error object
     * instead.
     */
    private static String _getProductInformationFromJNI(String productIds)
    {
        try {
            JSONObject result = new JSONObject();

            // NOTE: this will throw an exception if the input data is not valid JSON
            JSONArray productsJsonArray = new JSONArray(productIds);

            List<String> productList = new ArrayList<String>();

            for (int i = 0; i < productsJsonArray.length(); ++i) {
                productList.add(productsJsonArray.getString(i));
            }

            result.put("products", _instance._getProductInformation(productList));
            result.put("error", "");

            return result.toString();
        } catch (Exception e) {
            Logger.error(_tag, e);
            return "{\"error\":\"IAP error\"}";
        }
    }

    /**
     * Pending JNI purchase listener, notified once and cleared by _handlePurchase.
     */
    private OnPurchaseProductFromJNIFinishedListener _purchaseProductFromJniListener = null;
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IapResult result);
    }
    public interface OnPurchaseProductFromJNIFinishedListener {
        void onPurchaseFinished(BillingResult result);
    }

    /**
     * The listener is installed only after the launch returns OK; when the launch fails, false is
     * returned and the native callback is never invoked.
     */
    private static boolean _purchaseProductFromJNI(String productId, final long callback, final long callbackData)
    {
        if (_instance == null) {
            return false;
        }

        try {
            BillingResult result = _instance._launchBillingFlow(productId);
            if (result.getResponseCode() != BillingResponseCode.OK) {
                return false;
            }

            _instance._purchaseProductFromJniListener = new OnPurchaseProductFromJNIFinishedListener() {
                @Override
                public void onPurchaseFinished(BillingResult result) {
                    // The success flag passed to native code is derived from whether the response
                    // code is OK.
                    BradeRoSdkLib.InAppPurchasePurchasedProductCallback(callback, callbackData, result.getResponseCode() == BillingResponseCode.OK, result.getResponseCode(), result.getDebugMessage());
                }
            };

            return true;
        } catch (Exception e) {
            Logger.error(_tag, e);
            return false;
        }
    }

    /**
     * Returns NotInitialized only when no instance exists; otherwise the reset is forwarded to the
     * helper.
     */
    private static int _resetPurchasesFromJNI() {
        if (_instance == null) {
            return Types.ResultCode.NotInitialized.toInt();
        }

        _instance.resetPurchases();
        return Types.ResultCode.Success.toInt();
    }

    /**
     * Native code polls this flag and clears it with _resetPurchasesChangedFromJNI after handling
     * the change.
     */
    private static boolean _purchasesChangedFromJNI() {
        return _instance != null && _instance._purchasesChanged;
    }

    private static void _resetPurchasesChangedFromJNI() {
        if (_instance != null) {
            _instance._purchasesChanged = false;
        }
    }

//endregion

//region Handler Initializers

    private final Types.InAppPurchaseEventCallback _eventHandlerDefault = new Types.InAppPurchaseEventCallback() {
        // Each method below checks _callback under _mutex, returns early when it is 0, and
        // otherwise forwards its arguments, with the callback and its parameter, to the matching
        // native entry point.
        @Override
        public void onPurchaseStarted(String productId, double price, String currencyCode) {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseStarted(_callback, _callbackParam, productId, price, currencyCode);
        }
        @Override
        public void onPurchaseSucceeded(String productId, double price, String currencyCode, String token) {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseSucceeded(_callback, _callbackParam, productId, price, currencyCode, token);
        }
        @Override
        public void onPurchaseFailed(String productId, double price, String currencyCode, int billingResponse) {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnPurchaseFailed(_callback, _callbackParam, productId, price, currencyCode, billingResponse);
        }
        @Override
        public void onPurchaseProductRestored(String productId, double price, String currencyCode, String token) {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnProductRestored(_callback, _callbackParam, productId, price, currencyCode, token);
        }
        @Override
        public void onPurchaseRestoreCompleted() {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnRestoreCompleted(_callback, _callbackParam);
        }
        @Override
        public void onPurchaseRestoreFailed(int errorCode) {
            synchronized (_mutex) {
                if (_callback == 0) {
                    return;
                }
            }

            BradeRoSdkLib.InAppPurchaseOnRestoreFailed(_callback, _callbackParam, errorCode);
        }
    };
    /**
     * Declared after _eventHandlerDefault because field initializers run in textual order;
     * declared earlier, it would capture null.
     */
    private Types.InAppPurchaseEventCallback _eventHandler = _eventHandlerDefault;

//endregion

}
