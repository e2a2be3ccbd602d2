package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Firebase Crashlytics (Google's Maven is not reached here): only the calls the
 * project makes, in the real names. It keeps the log lines and the custom keys.
 */
public class CustomKeysAndValues {
    final Map<String, String> keys;

    CustomKeysAndValues(Map<String, String> keys) {
        this.keys = keys;
    }

    public static class Builder {
        private final Map<String, String> _keys = new HashMap<>();

        public Builder putString(String key, String value) {
            _keys.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(_keys);
        }
    }
}
