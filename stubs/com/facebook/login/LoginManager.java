package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names. There is no login screen: a login ends, on the
 * main looper, as the login activity's result would, through the registered callback manager:
 * cancelled with no token, unless a test's own call to setAccount gave an account; then it
 * succeeds with that account's token.
 */
public class LoginManager {
    private static final int _requestCode = 64206;
    private static final LoginManager _instance = new LoginManager();
    private static String _accountUserId = null;

    private CallbackManager _callbackManager = null;

    public static LoginManager getInstance() {
        return _instance;
    }

    /** Stand-in only, for a test's own call: the user id that the next logins sign in. */
    public static void setAccount(String userId) {
        _accountUserId = userId;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        _callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(_requestCode, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return true;
            }
            AccessToken token = new AccessToken(_accountUserId);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final int resultCode = _accountUserId != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        new Handler(Looper.getMainLooper()).post(() -> _callbackManager.onActivityResult(_requestCode, resultCode, null));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
