package com.google.android.vending.licensing;

/*
 * Stand-in for the Play licensing library (LVL; not served by the registries here): only what
 * GF2Activity calls, in the real names. There is no licence server here, so it always refuses.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
