/*
 * Robolectric tests of GF2Activity's engine-facing side: work posted to the main looper, such as
 * message boxes and renderer initialization, and key dispatch. GameCase's shadow of the native
 * dispatch answers every key with takeKeys, and volume keys the engine does not take change the
 * music stream volume.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class EngineTest extends GameCase {
    @Before
    public void setMusicVolume() {
        // JUnit runs a superclass's @Before methods first, so this runs after GameCase.start. From
        // volume 5, one press up must give 6 and two presses down must give 4, so each press moves
        // one step.
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    }

    @Test
    public void showMessageBoxShowsTitleAndMessageThroughHandler() {
        GF2Activity.showMessageBox("Title", "Message");
        // The latest dialog is taken before idling so the test can tell that the message box
        // appears only when the posted task runs, not during the call.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != before && dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void rendererInitializedInitializesNativeEngineThroughHandler() {
        // The call itself must not reach native initialization; that happens only when the main
        // looper runs the posted task.
        activity.rendererInitialized(null);
        assertFalse(calls.contains("initialize"));
        idle();
        assertTrue(calls.contains("initialize"));
    }

    @Test
    public void volumeKeysAdjustMusicWhenEngineDoesNotTakeThem() {
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, musicVolume());
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, musicVolume());
    }

    @Test
    public void engineTakesKeysFirstAndOtherKeysGoToSystem() {
        // With takeKeys false, an ordinary key is passed on and dispatch returns false. With
        // takeKeys true, even a volume key is taken by the engine and the volume stays at 5.
        assertFalse(press(KeyEvent.KEYCODE_A));
        takeKeys = true;
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, musicVolume());
    }

    /** A whole press: key-down, then key-up. True when both were taken. */
    private boolean press(int code) {
        boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The up dispatch comes first in the && so it always runs; with down first, the up event
        // would be skipped whenever the down event was not taken.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)) && down;
    }

    private int musicVolume() {
        return activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
