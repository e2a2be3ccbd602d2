/*
 * Turns IRemoteConfigListener results into calls on BradeRoSdkLib, passing along unchanged the two
 * long values given at construction, plus the success flag and an error string.
 */
package com.bradero.ghsdk.reflection.firebase;

import com.bradero.ghsdk.BradeRoSdkLib;
import com.bradero.ghsdk.Logger;

public class RemoteConfigListenerJNI implements IRemoteConfigListener
{
    private static final String _tag = "remote-config-listener-jni";

    /**
     * Kept only to be passed back on each call, and never read or changed otherwise.
     */
    private final long _callback;
    private final long _callbackData;

    public RemoteConfigListenerJNI(long callback, long callbackData)
    {
        _callback = callback;
        _callbackData = callbackData;
    }
    @Override
    public void onInitialized(boolean success, Exception exception)
    {
        // The error string is the exception message only on failure with a non-null exception; a
        // failure without an exception gives "", the same as success, and an exception whose
        // message is null gives null.
        String error = ((!success) && (exception != null)) ? exception.getMessage() : "";

        Logger.debug(_tag, "onInitialized: success = " + success);
        Logger.debug(_tag, "onInitialized: error = " + error);

        BradeRoSdkLib.RemoteConfigOnInitialized(_callback, _callbackData, success, error);
    }

    @Override
    public void onFetchedAndActivated(boolean success, Exception exception)
    {
        String error = ((!success) && (exception != null)) ? exception.getMessage() : "";

        Logger.debug(_tag, "onFetchedAndActivated: success = " + success);
        Logger.debug(_tag, "onFetchedAndActivated: error = " + error);

        BradeRoSdkLib.RemoteConfigOnFetchedAndActivated(_callback, _callbackData, success, error);
    }
}
