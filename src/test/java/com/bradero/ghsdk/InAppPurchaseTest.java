/*
 * Tests in-app purchases against the shadowed native callbacks and a BillingClient whose statics
 * hold owned purchases, the product catalogue and whether the next flow pays. setUp clears the
 * singleton, the owned list and the pay flag, then adds one product. start() initialises with a
 * key and registers the event handler with data 7 and callback 8. Native reports appear as short
 * lines such as "Restored 7 8 gems 1.99 USD t1". offMain runs calls that wait on the main thread
 * from a thread of their own.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bradero.ghsdk.vending.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class InAppPurchaseTest extends SdkTestBase {
    /**
     * Collects the IapResult objects passed to purchaseProduct's callback.
     */
    private final List<InAppPurchase.IapResult> _results = new ArrayList<>();

    @Before
    public void setUp() {
        InAppPurchase._instance = null;
        Util.setMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
        owned().clear();
        // With the flag false a launched flow does not pay, so purchases fail unless a test calls
        // payNextFlow.
        setStatic(BillingClient.class, "_payNextFlow", false);
        // The price 1990000 is reported as 1.99, so it is held in millionths of the currency unit.
        BillingClient.addProduct("gems", "Gems", "A bag of gems", 1990000, "USD");
    }

    /**
     * A static list inside BillingClient; setUp clears it so purchases added by own do not leak
     * between tests.
     */
    private static List<Purchase> owned() {
        return ReflectionHelpers.getStaticField(BillingClient.class, "_owned");
    }

    /**
     * Purchase has no public constructor for a product id and token, so the two-string constructor
     * is opened by reflection.
     */
    private static void own(String productId, String token) throws Exception {
        Constructor<Purchase> purchase = Purchase.class.getDeclaredConstructor(String.class, String.class);
        purchase.setAccessible(true);
        owned().add(purchase.newInstance(productId, token));
    }

    private static Object jni(String name, Object... args) throws Exception {
        return call(InAppPurchase.class, null, name, args);
    }

    private static int launch(InAppPurchase iap, String productId) throws Exception {
        return ((BillingResult) call(InAppPurchase.class, iap, "_launchBillingFlow", productId)).getResponseCode();
    }

    /**
     * The restore lines reach handler 7 8 even though it is registered after initialise, so they
     * are delivered by the idle.
     */
    private void start() throws Exception {
        jni("_initializeFromJNI", "key");
        jni("_setInAppPurchaseEventHandlerFromJNI", 7L, 8L);
        idle();
    }

    @Test
    public void initialiseRestoresOwnedPurchasesAndReportsCompletion() throws Exception {
        own("gems", "t1");
        start();
        assertEquals(List.of("Restored 7 8 gems 1.99 USD t1", "RestoreCompleted 7 8"), calls);
    }

    @Test
    public void productInformationIsJsonAndBadJsonTheErrorObject() throws Exception {
        start();
        assertEquals("{\"products\":[{\"id\":\"gems\",\"title\":\"Gems\",\"description\":\"A bag of gems\","
                        + "\"localizedPrice\":\"$1.99\",\"price\":1.99,\"currencyCode\":\"USD\"}],\"error\":\"\"}",
                offMain(() -> jni("_getProductInformationFromJNI", "[\"gems\",\"nope\"]")));
        // Input that is not a JSON array gives only the error object and completes without
        // offMain.
        assertEquals("{\"error\":\"IAP error\"}", jni("_getProductInformationFromJNI", "gems"));
    }

    @Test
    public void purchaseOnUnpaidStoreFailsWithoutPurchase() throws Exception {
        start();
        calls.clear();
        InAppPurchase iap = InAppPurchase.instance();
        assertTrue(offMain(() -> iap.purchaseProduct("gems", _results::add)));

        InAppPurchase.IapResult result = _results.get(0);
        assertFalse(result.success);
        assertEquals(BillingResponseCode.USER_CANCELED, result.errorCode);
        assertEquals("", result.token);
        // The failure line has an empty product id, price 0.0 and an empty currency, shown as
        // double spaces, and code 1.
        assertEquals(List.of("Started 7 8 gems 1.99 USD", "Failed 7 8  0.0  1"), calls);
        assertFalse((Boolean) jni("_purchasesChangedFromJNI"));
    }

    @Test
    public void paidPurchaseSucceedsMarksChangedAndIsRestored() throws Exception {
        start();
        calls.clear();
        BillingClient.payNextFlow();
        InAppPurchase iap = InAppPurchase.instance();
        assertTrue(offMain(() -> iap.purchaseProduct("gems", _results::add)));

        String token = _results.get(0).token;
        assertTrue(_results.get(0).success);
        // A paid flow is followed by a restore, so the new token is reported as both succeeded and
        // restored.
        assertEquals(List.of("Started 7 8 gems 1.99 USD", "Succeeded 7 8 gems 1.99 USD " + token,
                "Restored 7 8 gems 1.99 USD " + token, "RestoreCompleted 7 8"), calls);
        assertTrue((Boolean) jni("_purchasesChangedFromJNI"));
    }

    @Test
    public void launchFailsBeforeInitialiseAndForUnknownProduct() throws Exception {
        InAppPurchase iap = new InAppPurchase();
        // Before initialise the launch reports SERVICE_DISCONNECTED and the JNI purchase returns
        // false. Because start initialises the same iap afterwards, later launches go through it.
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, launch(iap, "gems"));
        assertFalse((Boolean) jni("_purchaseProductFromJNI", "gems", 5L, 6L));
        start();
        calls.clear();

        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, (int) offMain(() -> launch(iap, "nope")));
        assertFalse((Boolean) offMain(() -> jni("_purchaseProductFromJNI", "nope", 5L, 6L)));
        // An unknown product fails before any flow starts, so no native event is reported.
        assertEquals(List.of(), calls);
    }

    @Test
    public void jniPurchaseCallsBackOnceWithItsResult() throws Exception {
        start();
        offMain(() -> jni("_getProductInformationFromJNI", "[\"gems\"]"));
        assertTrue((Boolean) jni("_purchaseProductFromJNI", "gems", 5L, 6L));
        idle();
        // After the flow has run, the test passes a second result with response code 6 and no
        // purchases. The filtered list must still hold a single PurchasedProduct line, and
        // filtering drops the event lines sent to 7 8.
        InAppPurchase._instance._handlePurchase(BillingResult.newBuilder().setResponseCode(6).build(), null);

        assertEquals(List.of("PurchasedProduct 5 6 false 1 "),
                calls.stream().filter(c -> c.startsWith("PurchasedProduct")).collect(Collectors.toList()));
    }

    @Test
    public void resetConsumesOwnedPurchases() throws Exception {
        // Reset before initialise returns the NotInitialized code instead of consuming anything.
        assertEquals(Types.ResultCode.NotInitialized.toInt(), jni("_resetPurchasesFromJNI"));
        own("gems", "t1");
        start();
        calls.clear();

        assertEquals(0, jni("_resetPurchasesFromJNI"));
        idle();
        jni("_refreshInventoryFromJNI");
        idle();
        // After the reset the refresh restores nothing but still reports completion, so "gems" was
        // consumed.
        assertEquals(List.of("RestoreCompleted 7 8"), calls);
    }

    @Test
    public void storeCurrencyIsThatOfKnownProducts() throws Exception {
        // The currency is empty until an initialise has loaded a known product.
        assertEquals("", jni("_getStoreCurrencyFromJNI"));
        own("gems", "t1");
        start();
        assertEquals("USD", jni("_getStoreCurrencyFromJNI"));
    }

    @Test
    public void failedInitialiseReportsRestoreFailedNotReady() throws Exception {
        // The subclass is never stored by the test, so the static JNI calls reach it only because
        // constructing it makes it the instance. Its helper reports failed initialisation at once.
        new InAppPurchase() {
            @Override
            protected BillingHelper _createBillingHelper(String key) {
                return new BillingHelper(key) {
                    @Override
                    public void initialize(Activity activity, InitializeResponseListener listener) {
                        listener.onInitializeCompleted(false);
                    }
                };
            }
        };
        // The handler is registered before initialise here, so the failure, reported without any
        // idle, already has a handler to reach.
        jni("_setInAppPurchaseEventHandlerFromJNI", 7L, 8L);
        jni("_initializeFromJNI", "key");
        assertEquals(List.of("RestoreFailed 7 8 268435456"), calls);
    }
}
