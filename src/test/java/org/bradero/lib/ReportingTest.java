/*
 * Tests of GF2Activity's reporting calls into AppsFlyer, Crashlytics and the GDPR consent store.
 * The SDK objects are shared singletons whose recorded events, logs and keys are not cleared here,
 * so checks read the newest entry or compare sizes. GDPR consent is posted to the main looper and
 * written to the gdpr_consent preferences.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ReportingTest extends GameCase {
    /**
     * Both come from singletons that are not cleared between tests, so tests read the last entry
     * rather than a fixed index.
     */
    private final List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().events;
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Test
    public void appsFlyerLogsLevelCompleteAndTrackedEvents() {
        GF2Activity.appsFlyerLogLevelComplete(12);
        AppsFlyerLib.Event level = events.get(events.size() - 1);
        Map<String, Object> values = Map.of("af_revenue", "1.99");
        GF2Activity.appsFlyerTrackEvent("af_purchase", values);
        AppsFlyerLib.Event tracked = events.get(events.size() - 1);
        assertEquals("af_level_achieved", level.name);
        // Level complete is sent as af_level_achieved, with the level as an Integer under
        // af_level.
        assertEquals(Map.of("af_level", 12), level.values);
        assertEquals("af_purchase", tracked.name);
        // The map given to trackEvent is passed on as the same object, not a copy.
        assertSame(values, tracked.values);
    }

    @Test
    public void crashlyticsLogsMessageAndSetsKeys() {
        GF2Activity.logToCrashlytics("level 3", Map.of("crash-level", "3", "crash-mode", "hard"));
        assertEquals("level 3", crashlytics.logs.get(crashlytics.logs.size() - 1));
        assertEquals("3", crashlytics.keys.get("crash-level"));
        assertEquals("hard", crashlytics.keys.get("crash-mode"));
    }

    @Test
    public void crashlyticsSkipsEmptyMessage() {
        int logged = crashlytics.logs.size();
        // An empty message is not logged, but the keys are still set.
        GF2Activity.logToCrashlytics("", Map.of("crash-only-key", "1"));
        assertEquals(logged, crashlytics.logs.size());
        assertEquals("1", crashlytics.keys.get("crash-only-key"));
    }

    @Test
    public void gdprConsentIsRecordedOnMainLooper() {
        GF2Activity.updateBackendGDPRConsent("global-1");
        // Nothing is stored until the main looper runs the posted work.
        assertFalse(consent().contains("backend_global_id"));
        idle();
        assertEquals("global-1", consent().getString("backend_global_id", null));
    }

    @Test
    public void gdprEmptyIdOrBackendAlreadyUpdatedDoesNothing() {
        // An empty id stores nothing. Once an id is stored, a later one such as global-2 leaves it
        // in place.
        GF2Activity.updateBackendGDPRConsent("");
        idle();
        assertFalse(consent().contains("backend_global_id"));
        GF2Activity.updateBackendGDPRConsent("global-1");
        idle();
        GF2Activity.updateBackendGDPRConsent("global-2");
        idle();
        assertEquals("global-1", consent().getString("backend_global_id", null));
    }

    private SharedPreferences consent() {
        return activity.getSharedPreferences("gdpr_consent", 0);
    }
}
