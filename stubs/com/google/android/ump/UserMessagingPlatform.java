package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for Google's User Messaging Platform (Google's Maven is not reached here), looked
 * up by reflection: only what UMP asks for, in the real names. A consent stand-in: the info update succeeds
 * and no form is required, so the form is dismissed with a null error; both answers come on the
 * main looper.
 */
public final class UserMessagingPlatform {
    private static final Handler _main = new Handler(Looper.getMainLooper());

    public static ConsentInformation getConsentInformation(Context context) {
        return (activity, parameters, onSuccess, onFailure) -> _main.post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        _main.post(() -> listener.onConsentFormDismissed(null));
    }
}
