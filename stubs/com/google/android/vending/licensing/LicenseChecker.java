package com.google.android.vending.licensing;

import android.content.Context;

/*
 * Stand-in for the Play licensing library (LVL; not served by the registries here): only what
 * GF2Activity calls, in the real names. There is no licence server here, so it always refuses.
 */
public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Answers dontAllow(NOT_LICENSED) before it returns. */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
