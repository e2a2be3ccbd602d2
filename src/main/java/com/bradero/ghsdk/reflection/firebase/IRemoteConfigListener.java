package com.bradero.ghsdk.reflection.firebase;

/**
 * Receives the results of RemoteConfig.initialize and RemoteConfig.fetchAndActivate.
 */
public interface IRemoteConfigListener
{
    void onInitialized(boolean success, Exception exception);

    void onFetchedAndActivated(boolean success, Exception exception);
}
