/*
 * Sends a purchase-start event straight to AppsFlyer, beside an info line in the SDK log.
 */
package com.bradero.ghsdk;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer events that the SDK logs itself, for the main activity.
 */
public class AppsFlyer {
    private static final String _tag = "appsflyer";

    public static void trackInitiatedCheckout(String productId, double price, String currency) {
        Logger.info(_tag, "initiated checkout: " + productId + ", " + price + " " + currency);

        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_content_id", productId);
        values.put("af_price", price);
        values.put("af_currency", currency);
        // Logged against the activity that Util holds, with AppsFlyer's standard af_ keys; price
        // is boxed as a Double.
        AppsFlyerLib.getInstance().logEvent(Util.getMainActivity(), "af_initiated_checkout", values);
    }
}
