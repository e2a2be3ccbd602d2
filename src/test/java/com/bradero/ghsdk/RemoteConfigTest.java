/*
 * Tests the remote config bridge through its static JNI methods. Each test clears the singleton,
 * then start() sets typed defaults before initialising with data 1 and callback 2 and idles so the
 * result is reported. Results come back as "RemoteConfigOnInitialized" or
 * "RemoteConfigOnFetchedAndActivated" lines carrying data, callback, a success flag and an error
 * string. Defaults must be set before initialise, because once initialised both a second
 * initialise and new defaults are refused.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bradero.ghsdk.reflection.firebase.RemoteConfig;
import com.bradero.ghsdk.reflection.firebase.RemoteConfigListenerJNI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class RemoteConfigTest extends SdkTestBase {
    private Activity _activity;

    @Before
    public void setUp() {
        setStatic(RemoteConfig.class, "_instance", null);
        _activity = Robolectric.buildActivity(Activity.class).get();
    }

    private static Object jni(String name, Object... args) throws Exception {
        return call(RemoteConfig.class, null, name, args);
    }

    private void start() throws Exception {
        // The map covers a long, a double, a string and a boolean, one for each getter.
        jni("_setDefaultConfigFromJNI", Map.of("lives", 3L, "speed", 1.5, "name", "hero", "hard", true));
        jni("_initializeFromJNI", _activity, 1L, 2L);
        idle();
    }

    @Test
    public void initialiseWithDefaultsReportsSuccess() throws Exception {
        start();
        // The trailing space is the empty error string that follows true.
        assertEquals(List.of("RemoteConfigOnInitialized 1 2 true "), calls);
    }

    @Test
    public void gettersReturnDefaultsElseTheCallersDefault() throws Exception {
        start();
        assertEquals(3L, jni("_getLongValueFromJNI", "lives", 0L));
        assertEquals(1.5, jni("_getDoubleValueFromJNI", "speed", 0.0));
        assertEquals("hero", jni("_getStringValueFromJNI", "name", ""));
        assertEquals(true, jni("_getBooleanValueFromJNI", "hard", false));
        assertEquals("none", jni("_getStringValueFromJNI", "missing", "none"));
        // "name" holds a string, so the long getter falls back to the caller's default 7 rather
        // than converting.
        assertEquals(7L, jni("_getLongValueFromJNI", "name", 7L));
    }

    @Test
    public void fetchAndActivateReportsSuccess() throws Exception {
        start();
        calls.clear();
        jni("_fetchAndActivateFromJNI");
        idle();
        assertEquals(List.of("RemoteConfigOnFetchedAndActivated 1 2 true "), calls);
    }

    @Test
    public void fetchBeforeInitialiseReportsFailure() throws Exception {
        // as an initialise that failed leaves it: a listener, not initialised
        ReflectionHelpers.setField(RemoteConfig.instance(), "_listener", new RemoteConfigListenerJNI(1, 2));
        jni("_fetchAndActivateFromJNI");
        idle();
        // The report goes to the listener stored by hand, with false and the reason "not
        // initialized".
        assertEquals(List.of("RemoteConfigOnFetchedAndActivated 1 2 false not initialized"), calls);
    }

    @Test
    public void secondInitialiseAndLateDefaultsFail() throws Exception {
        start();
        calls.clear();
        jni("_initializeFromJNI", _activity, 3L, 4L);
        // The refusal goes to the first listener 1 2 and not to the new 3 4, and it is reported
        // without an idle.
        assertEquals(List.of("RemoteConfigOnInitialized 1 2 false already initialized"), calls);
        // Defaults are refused after initialise, returning false.
        assertFalse((Boolean) jni("_setDefaultConfigFromJNI", Map.of("lives", 5L)));
    }
}
