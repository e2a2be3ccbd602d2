/*
 * Forwards a consent flow result to BradeRoSdkLib.UMPOnConsentFlowFinished along with the two
 * stored long values, turning the ErrorCode into its ordinal.
 */
package com.bradero.ghsdk.reflection.ump;

import com.bradero.ghsdk.BradeRoSdkLib;

public class UMPListenerJNI implements IUMPListener {
    private final long _callback;
    private final long _callbackData;

    public UMPListenerJNI(long callback, long callbackData) {
        this._callback = callback;
        this._callbackData = callbackData;
    }

    @Override
    public void onConsentFlowFinished(UMP.ErrorCode result) {
        BradeRoSdkLib.UMPOnConsentFlowFinished(_callback, _callbackData, result.ordinal());
    }
}
