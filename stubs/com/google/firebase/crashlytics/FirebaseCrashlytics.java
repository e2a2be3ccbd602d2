package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Firebase Crashlytics (Google's Maven is not reached here): only the calls the
 * project makes, in the real names. It keeps the log lines and the custom keys.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics _instance = new FirebaseCrashlytics();

    /** Stand-in only: what was logged and set. */
    public final List<String> logs = new ArrayList<>();
    public final Map<String, String> keys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return _instance;
    }

    public void log(String message) {
        logs.add(message);
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        keys.putAll(keysAndValues.keys);
    }
}
