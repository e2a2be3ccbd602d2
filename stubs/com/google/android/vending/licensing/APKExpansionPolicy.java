package com.google.android.vending.licensing;

import android.content.Context;

/*
 * Stand-in for the Play licensing library (LVL; not served by the registries here): only what
 * GF2Activity calls, in the real names. There is no licence server here, so it always refuses. No licence answer ever carries an expansion URL.
 */
public class APKExpansionPolicy implements Policy {
    public APKExpansionPolicy(Context context, Obfuscator obfuscator) {
    }

    public void resetPolicy() {
    }

    public String getExpansionURL(int index) {
        return null;
    }
}
