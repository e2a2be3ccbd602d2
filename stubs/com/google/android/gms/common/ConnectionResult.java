package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/*
 * Stand-in for Google Play Games services (Google's Maven is not reached here): a sign-in
 * stand-in with only what BaseGameActivity and GF2Activity call, in the real names. There is no sign-in screen, so no failure has a
 * resolution.
 */
public final class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    private final int _errorCode;

    public ConnectionResult(int errorCode) {
        _errorCode = errorCode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
