/*
 * Replaces the native methods of BradeRoSdkLib with recorders, so tests can assert which callbacks
 * the SDK made and with what arguments. Each method appends one line, made of a label and its
 * arguments separated by spaces, to the shared static calls list. The one method that returns a
 * value hands back the log level a test sets. reset must run between tests, since all state here
 * is static.
 */
package com.bradero.ghsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the native calls of BradeRoSdkLib as "name args". */
@Implements(BradeRoSdkLib.class)
public class ShadowSdkLib {
    /**
     * A copy-on-write list, because calls arrive from threads started by offMain as well as from
     * the main thread.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * The native log level that Logger compares against. It is set to 9 on reset and to 2 in
     * LoggerTest.
     */
    public static int logLevel;

    public static void reset() {
        calls.clear();
        logLevel = 9;
    }

    /**
     * Spaces go only between parts, so an empty string leaves two adjacent spaces, as in "Failed 7
     * 8  0.0  1".
     */
    private static void add(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part);
        }
        calls.add(line.toString());
    }

    @Implementation
    public static void AppLifecycleResume() {
        add("AppLifecycleResume");
    }

    @Implementation
    public static void AppLifecyclePause() {
        add("AppLifecyclePause");
    }

    @Implementation
    public static void AppLifecycleStop() {
        add("AppLifecycleStop");
    }

    @Implementation
    public static int LoggerGetLogLevel() {
        // The only shadowed method that returns a value instead of recording a line.
        return logLevel;
    }

    @Implementation
    public static void LoggerLog(int level, String tag, String message) {
        add("LoggerLog", level, tag, message);
    }

    @Implementation
    public static void RemoteConfigOnInitialized(long data, long cb, boolean updated, String errors) {
        add("RemoteConfigOnInitialized", data, cb, updated, errors);
    }

    @Implementation
    public static void RemoteConfigOnFetchedAndActivated(long data, long cb, boolean updated, String errors) {
        add("RemoteConfigOnFetchedAndActivated", data, cb, updated, errors);
    }

    @Implementation
    public static void DevModeOnGestureRecognized(long callback) {
        add("DevModeOnGestureRecognized", callback);
    }

    @Implementation
    public static void InAppPurchaseOnPurchaseStarted(long data, long cb, String id, double price, String cur) {
        // The purchase callbacks record short labels ("Started", "Failed", "PurchasedProduct" and
        // so on) rather than the native method names, and tests match those labels.
        add("Started", data, cb, id, price, cur);
    }

    @Implementation
    public static void InAppPurchaseOnPurchaseSucceeded(long data, long cb, String id, double price, String cur, String token) {
        add("Succeeded", data, cb, id, price, cur, token);
    }

    @Implementation
    public static void InAppPurchaseOnPurchaseFailed(long data, long cb, String id, double price, String cur, int code) {
        add("Failed", data, cb, id, price, cur, code);
    }

    @Implementation
    public static void InAppPurchaseOnProductRestored(long data, long cb, String id, double price, String cur, String token) {
        add("Restored", data, cb, id, price, cur, token);
    }

    @Implementation
    public static void InAppPurchaseOnRestoreCompleted(long data, long cb) {
        add("RestoreCompleted", data, cb);
    }

    @Implementation
    public static void InAppPurchaseOnRestoreFailed(long data, long cb, int code) {
        add("RestoreFailed", data, cb, code);
    }

    @Implementation
    public static void InAppPurchasePurchasedProductCallback(long data, long cb, boolean ok, int type, String date) {
        add("PurchasedProduct", data, cb, ok, type, date);
    }

    @Implementation
    public static void UMPOnConsentFlowFinished(long data, long cb, int code) {
        add("UMPOnConsentFlowFinished", data, cb, code);
    }
}
