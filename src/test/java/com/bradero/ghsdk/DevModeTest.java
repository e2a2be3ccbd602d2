/*
 * Tests the developer gesture detector attached to the game's GLSurfaceView. setUp places a
 * GLSurfaceView in a fresh activity, makes that activity the main one and initialises DevMode with
 * callback 42. Tests then dispatch synthetic multi-finger taps to the view, or call the static
 * swipe classifier directly. A recognised gesture shows up as "DevModeOnGestureRecognized 42" in
 * the recorded native calls.
 */
package com.bradero.ghsdk;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.FrameLayout;

import com.bradero.ghsdk.DevMode.GestureDetectorMulti.GestureType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class DevModeTest extends SdkTestBase {
    private GLSurfaceView _gl;

    @Before
    public void setUp() throws Exception {
        // Both statics are cleared so initialisation attaches to this test's view rather than one
        // from an earlier test.
        setStatic(DevMode.class, "_mainView", null);
        DevMode._gestureDetector = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        _gl = new GLSurfaceView(activity);
        layout.addView(_gl);
        activity.setContentView(layout);
        Util.setMainActivity(activity);
        call(DevMode.class, null, "_initializeFromJni", 42L);
        // The idle runs whatever initialisation posted to the main looper, so the detector is in
        // place before touches arrive.
        idle();
    }

    /**
     * Pointer i has id i and sits 100 px right of pointer 0 at the same y. Every event has time 0,
     * so the 600 ms gap test depends on SystemClock.sleep, not on event times.
     */
    private static MotionEvent event(int action, int pointers, float x, float y) {
        PointerProperties[] properties = new PointerProperties[pointers];
        PointerCoords[] coords = new PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = x + 100 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * One tap is a first finger down, then a second finger down with pointer index 1 shifted into
     * the action, then an up 30 px lower.
     */
    private void taps(int count) {
        for (int i = 0; i < count; i++) {
            _gl.dispatchTouchEvent(event(ACTION_DOWN, 1, 100, 100));
            _gl.dispatchTouchEvent(event(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 2, 100, 100));
            _gl.dispatchTouchEvent(event(ACTION_UP, 1, 100, 130));
        }
    }

    @Test
    public void fiveQuickMultiFingerTapsReportTheGesture() {
        taps(4);
        assertEquals(List.of(), calls);
        // The fifth tap completes the sequence; four alone report nothing.
        taps(1);
        assertEquals(List.of("DevModeOnGestureRecognized 42"), calls);
    }

    @Test
    public void gapOf600msStartsANewSequence() {
        taps(4);
        SystemClock.sleep(600);
        // After the 600 ms pause this tap begins a new count, so four more taps (1 + 4 = 5) are
        // needed before the report.
        taps(1);
        assertEquals(List.of(), calls);
        taps(4);
        assertEquals(List.of("DevModeOnGestureRecognized 42"), calls);
    }

    /**
     * The start is always (500, 500) and the end is offset by dx and dy; y grows downward, so a
     * negative dy is up.
     */
    private static GestureType swipe(float dx, float dy) throws Exception {
        return (GestureType) call(DevMode.GestureDetectorMulti.class, null, "_evaluateSwipe",
                event(ACTION_DOWN, 1, 500, 500), event(ACTION_UP, 1, 500 + dx, 500 + dy));
    }

    @Test
    public void swipesAreClassifiedByAxisRatioAndDistance() throws Exception {
        // 150 against 60 on the other axis, a 2.5 to 1 ratio, is accepted in all four directions.
        assertEquals(GestureType.kSwipeLeft, swipe(-150, 60));
        assertEquals(GestureType.kSwipeRight, swipe(150, -60));
        assertEquals(GestureType.kSwipeUp, swipe(60, -150));
        assertEquals(GestureType.kSwipeDown, swipe(0, 150));
        // A 2 to 1 ratio (150 against 75) and equal axes are both rejected. A clean 100 px move is
        // also rejected, so the distance must exceed 100.
        assertEquals(GestureType.kUnknown, swipe(150, 75));
        assertEquals(GestureType.kUnknown, swipe(150, 150));
        assertEquals(GestureType.kUnknown, swipe(100, 0));
    }
}
