/*
 * Receives the ErrorCode that ends a consent flow started through UMP.
 */
package com.bradero.ghsdk.reflection.ump;

public interface IUMPListener {
    void onConsentFlowFinished(UMP.ErrorCode result);
}
