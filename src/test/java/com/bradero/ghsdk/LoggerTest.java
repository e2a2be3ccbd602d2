/*
 * Tests that Logger writes every message to the Android log under the tag GHSDK as "[tag]
 * message", and to native code only at or above the native log level. Level 2 is set here,
 * overriding the base class reset to 9, which JUnit runs first as the superclass @Before.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class LoggerTest extends SdkTestBase {
    @Before
    public void setUp() {
        ShadowSdkLib.logLevel = 2;
    }

    @Test
    public void messageAtNativeLevelReachesNativeAndAndroidLog() {
        // A warning is sent to native code at level 2, the level this test sets.
        Logger.warn("game", "low memory");

        assertEquals(List.of("LoggerLog 2 game low memory"), calls);
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("GHSDK").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("[game] low memory", item.msg);
    }

    @Test
    public void messageBelowNativeLevelOnlyReachesAndroidLog() {
        // Info falls below level 2, so only the Android log receives it.
        Logger.info("game", "started");

        assertEquals(List.of(), calls);
        assertEquals("[game] started", ShadowLog.getLogsForTag("GHSDK").get(0).msg);
    }
}
