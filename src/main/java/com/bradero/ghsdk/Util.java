package com.bradero.ghsdk;

import android.app.Activity;

/**
 * Holds the main activity: the first one that ActivityLifecycleCallbacks saw created.
 */
public class Util {
    private static Activity _mainActivity = null;

    public static Activity getMainActivity() {
        return _mainActivity;
    }

    public static void setMainActivity(Activity activity) {
        _mainActivity = activity;
    }
}
