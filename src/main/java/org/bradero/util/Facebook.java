/*
 * Wraps the Facebook Android SDK for native code, covering login, logout, access-token queries and
 * app-event logging. Init must run first, because it stores the activity and creates the callback
 * manager and logger that Login, the Track methods and OnActivityResult rely on. Native code
 * starts a login through LoginJni, which saves a callback pair. The SDK result reaches the
 * callback manager through OnActivityResult, and the registered callback reports success or
 * failure once to nativeLoginCallback.
 */
package org.bradero.util;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;

import org.bradero.lib.GF2Activity;

public class Facebook {

    private static final String TAG = "Facebook";

    /**
     * This is shared with the registered login callback, and OnActivityResult forwards results to
     * it, so it stays null until Init runs.
     */
    public static CallbackManager _callbackManager;

    private static GF2Activity _mainActivity;
    private static long _lastSuccessEventTime = 0;

    private static AppEventsLogger _appLogger = null;

    public static void Init(GF2Activity activity) {
        _mainActivity = activity;

        FacebookSdk.sdkInitialize(_mainActivity.getApplicationContext());

        _callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(
                _callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A zero callback means no native request is pending, so logins started by
                        // calling Login directly report nothing. Clearing it afterwards means each
                        // request is answered at most once.
                        if (_loginCallback != 0) {
                            nativeLoginCallback(_loginCallback, _loginCallbackData, true);
                            _loginCallback = 0;
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (_loginCallback != 0) {
                            // Native code sees a cancelled login the same way as a failed one.
                            nativeLoginCallback(_loginCallback, _loginCallbackData, false);
                            _loginCallback = 0;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (_loginCallback != 0) {
                            nativeLoginCallback(_loginCallback, _loginCallbackData, false);
                            _loginCallback = 0;
                        }
                    }
                }
        );

        AppEventsLogger.activateApp(_mainActivity.getApplication());

        _appLogger = AppEventsLogger.newLogger(_mainActivity);
    }

    public static boolean IsLoggedIn() {
        // An expired token still held by the SDK counts as logged out.
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    public static String GetUserId() {
        return AccessToken.getCurrentAccessToken() != null
                ? AccessToken.getCurrentAccessToken().getUserId()
                : "";
    }

    public static void Login() {
        LoginManager.getInstance().logInWithReadPermissions(_mainActivity, Arrays.asList("public_profile"));
    }

    public static void Logout() {
        LoginManager.getInstance().logOut();
    }

    public static void TrackLevelCompleted(int levelId) {
        // Level ids of zero or below are dropped without logging.
        if (levelId > 0)
        {
            Bundle parameters = new Bundle();
            parameters.putString("fb_level", String.valueOf(levelId));

            _appLogger.logEvent(
                    "fb_mobile_level_achieved", parameters);
        }
    }

    public static void TrackPurchase(String productId, double price, String currency) {
        // Currency.getInstance throws IllegalArgumentException for a string that is not an ISO
        // 4217 code.
        _appLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
    }

    public static void OnActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's onActivityResult must call this, or the login callback never fires and a
        // pending native request is never answered.
        _callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These are opaque values from native code that are passed back unchanged.
     */
    private static long _loginCallback = 0;
    private static long _loginCallbackData = 0;

    // Called from native code; the result is reported back through nativeLoginCallback.
    private static void LoginJni(long callback, long callbackData) {
        // A second call made before the first login finishes overwrites these values, so only the
        // latest request gets an answer.
        _loginCallback = callback;
        _loginCallbackData = callbackData;
        Login();
    }

    private static native void nativeLoginCallback(long callback, long callbackData, boolean success);
}
