package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Firebase Remote Config (Google's Maven is not reached here), looked up by
 * reflection: only what RemoteConfig asks for, in the real names. A small working replacement: the defaults
 * come back with source DEFAULT, an unknown key with source STATIC and its type's zero value. No
 * remote server is here, so fetchAndActivate completes with false: nothing new activated.
 */
public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig _instance = new FirebaseRemoteConfig();

    private final Map<String, FirebaseRemoteConfigValue> _defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return _instance;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        FirebaseRemoteConfigValue value = _defaults.get(key);
        return value != null ? value : new Value("", VALUE_SOURCE_STATIC);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(_defaults);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        _defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            _defaults.put(entry.getKey(), new Value(String.valueOf(entry.getValue()), VALUE_SOURCE_DEFAULT));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** A value kept as its string form, converted on request as Firebase does. */
    private static class Value implements FirebaseRemoteConfigValue {
        private final String _value;
        private final int _source;

        Value(String value, int source) {
            _value = value;
            _source = source;
        }

        @Override
        public long asLong() {
            return _value.isEmpty() ? 0 : Long.parseLong(_value);
        }

        @Override
        public double asDouble() {
            return _value.isEmpty() ? 0 : Double.parseDouble(_value);
        }

        @Override
        public String asString() {
            return _value;
        }

        @Override
        public boolean asBoolean() {
            if (_value.isEmpty() || _value.matches("(?i)0|false|f|no|n|off")) {
                return false;
            }
            if (_value.matches("(?i)1|true|t|yes|y|on")) {
                return true;
            }
            throw new IllegalArgumentException("not a boolean: " + _value);
        }

        @Override
        public int getSource() {
            return _source;
        }
    }
}
