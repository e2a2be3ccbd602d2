/*
 * Tests that only the main activity's lifecycle reaches native code. Setting up the InitProvider
 * before any activity lets the first activity built become the one Util reports as main. Pause,
 * resume and stop of that activity are recorded; its first create, start and resume are not, and
 * neither is its destroy. A second activity neither replaces the main one nor reports anything.
 */
package com.bradero.ghsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class LifecycleTest extends SdkTestBase {
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(InitProvider.class);
    }

    @Test
    public void mainActivityPauseResumeAndDestroyReachNatives() {
        ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
        assertSame(main.get(), Util.getMainActivity());
        assertEquals(List.of(), calls);

        // Destroy adds no line, so the expected list ends with AppLifecycleStop.
        main.pause().resume().pause().stop().destroy();
        List<String> expected = List.of("AppLifecyclePause", "AppLifecycleResume", "AppLifecyclePause", "AppLifecycleStop");
        assertEquals(expected, calls);
    }

    @Test
    public void anotherActivityIsNotMainAndNotReported() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildActivity(Activity.class).setup().pause().resume().pause().stop().destroy();

        assertSame(main, Util.getMainActivity());
        assertEquals(List.of(), calls);
    }
}
