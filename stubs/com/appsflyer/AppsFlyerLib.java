package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for the AppsFlyer SDK (not served by the registries here): only the calls the project
 * makes, in the real names. Events are kept in events and logged.
 */
public class AppsFlyerLib {
    private static final String _tag = "AppsFlyerLib";
    private static final AppsFlyerLib _instance = new AppsFlyerLib();

    /** Stand-in only: one logged event. */
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** Stand-in only: every event logged so far. */
    public final List<Event> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return _instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(_tag, eventName + " " + eventValues);
        events.add(new Event(eventName, eventValues));
    }
}
