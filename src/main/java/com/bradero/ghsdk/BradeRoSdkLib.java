/*
 * Declares the Java entry points of a native library and loads that library. The static native
 * methods are grouped by area: lifecycle, logging, remote config, dev mode, purchases, ads, URL
 * cache, reachability, web view and consent. Other classes call them to report events, and the
 * long userData and callback arguments pass through unchanged as opaque values. initialize must
 * load the library before any native method is called; otherwise the JVM throws
 * UnsatisfiedLinkError at the call.
 */
package com.bradero.ghsdk;

import android.content.Context;
import android.util.Log;

public class BradeRoSdkLib {

    /**
     * ActivityLifecycleCallbacks calls these three for the resume, pause and destroy of the main
     * activity.
     */
    public static native void AppLifecycleResume();
    public static native void AppLifecyclePause();
    public static native void AppLifecycleStop();

    public static native String LoggerGetLogs(String additionalContext);
    public static native int LoggerGetLogLevel();
    public static native void LoggerLog(int level, String tag, String message);

    /**
     * Each result method below hands the caller's userData and callback values back along with the
     * outcome; errors and messages travel as strings and failure reasons as int codes.
     */
    public static native void RemoteConfigOnInitialized(long userData, long callback, boolean updated, String errors);
    public static native void RemoteConfigOnFetchedAndActivated(long userData, long callback, boolean updated, String errors);

    public static native void DevModeEnable();
    /**
     * DevMode calls this when the five-tap gesture completes, passing the callback value that
     * _initializeFromJni stored.
     */
    public static native void DevModeOnGestureRecognized(long callback);

    public static native void InAppPurchaseOnPurchaseStarted(long userData, long callback, String productId, double price, String currency);
    public static native void InAppPurchaseOnPurchaseSucceeded(long userData, long callback, String productId, double price, String currency, String token);
    public static native void InAppPurchaseOnPurchaseFailed(long userData, long callback, String productId, double price, String currency, int errorCode);
    public static native void InAppPurchaseOnProductRestored(long userData, long callback, String productId, double price, String currency, String token);
    public static native void InAppPurchaseOnRestoreCompleted(long userData, long callback);
    public static native void InAppPurchaseOnRestoreFailed(long userData, long callback, int errorCode);

    public static native void InAppPurchasePurchasedProductCallback(long userData, long callback, boolean isActive, int type, String expirationDate);

    public static native void AdMobOnInitialized(long userData, long callback, String errorMessage);
    public static native void AdMobOnAdLoaded(long userData, long callback, int adType);
    public static native void AdMobOnAdFailedToLoad(long userData, long callback, int adType, int respCode, String msg);
    public static native void AdMobOnAdShowedFSContent(long userData, long callback, int adType);
    public static native void AdMobOnAdFailedToShowFSContent(long userData, long callback, int respCode);
    public static native void AdMobOnAdDismissedFSContent(long userData, long callback, int adType);
    public static native void AdMobOnAdImpression(long userData, long callback, int adType);
    public static native void AdMobOnAdClicked(long userData, long callback, int adType);
    public static native void AdMobOnUserEarnedReward(long userData, long callback, int adType);

    public static native void UrlCacheManagerClear();
    public static native void ReachabilityUpdateStatus(int status);

    public static native void WebViewOnClosed(int id, int eventCount, String eventName, String data, long userData, long closeCallback);

    public static native void UMPOnConsentFlowFinished(long userData, long callback, int respCode);

    /**
     * Tries loading by library name first, which searches the app's standard native library paths.
     * If that throws, it builds the absolute path of the .so file inside the app's
     * nativeLibraryDir and loads that file directly.
     */
    static void initialize(Context context)
    {
        Log.d(BradeRoSdkLib._tag, _prefix + "initialize: called");
        try {
            System.loadLibrary("gamehousesdk");
        } catch (Throwable throwable) {
            Log.d(BradeRoSdkLib._tag, _prefix + "initialize: throwable caught (loadLibrary): " + throwable);
            try {
                String path = context.getApplicationInfo().nativeLibraryDir + "/libgamehousesdk.so";
                Log.d(BradeRoSdkLib._tag, _prefix + "initialize: libPath = " + path);
                System.load(path);
            } catch (Throwable innerThrowable) {
                // A second failure is only logged, so initialize never throws and its caller
                // cannot tell whether the library was loaded.
                Log.d(BradeRoSdkLib._tag, _prefix + "initialize: throwable caught (load): " + innerThrowable);
            }
        }
    }

    private static final String _prefix = "[bradero-sdk-lib] ";

    private static final String _tag = "GHSDK";
}
