package com.facebook;

import android.content.Context;

/*
 * Stand-in for the Facebook SDK (its artifacts do not resolve here): a sign-in stand-in with only
 * what org.bradero.util.Facebook calls, in the real names.
 */
public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
