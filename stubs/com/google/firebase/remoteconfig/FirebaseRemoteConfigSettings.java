package com.google.firebase.remoteconfig;

/*
 * Stand-in for Firebase Remote Config (Google's Maven is not reached here), looked up by
 * reflection: only what RemoteConfig asks for, in the real names.
 */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
