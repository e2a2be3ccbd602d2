package com.google.firebase.remoteconfig;

/*
 * Stand-in for Firebase Remote Config (Google's Maven is not reached here), looked up by
 * reflection: only what RemoteConfig asks for, in the real names.
 */
public class FirebaseRemoteConfigSettings {
    private final long _minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        _minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long _minimumFetchIntervalInSeconds = 43200;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            _minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(_minimumFetchIntervalInSeconds);
        }
    }
}
