package com.facebook;

import android.content.Context;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names.
 */
public final class FacebookSdk {
    private static Context _applicationContext;

    public static void sdkInitialize(Context applicationContext) {
        _applicationContext = applicationContext;
    }
}
