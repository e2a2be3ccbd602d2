package com.google.android.vending.licensing;

/*
 * Stand-in for the Play licensing library (LVL; not served by the registries here): only what
 * GF2Activity calls, in the real names. There is no licence server here, so it always refuses.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
