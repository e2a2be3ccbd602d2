package com.bradero.d11gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;

import com.apptentive.android.sdk.Apptentive;
import com.bradero.ghsdk.InitProvider;
import com.bradero.ghsdk.Util;

import org.bradero.lib.GF2GLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;

/**
 * Starts the game as Android would: the Application, the SDK's InitProvider, then the launcher
 * created, started and resumed. It prints what shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    @Test
    public void startShowsTheGameViewAndTheRefusedLicenceDialog() throws Exception {
        Robolectric.setupContentProvider(InitProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The download runs on AsyncTask's serial executor: a task queued behind it runs after it.
        FutureTask<Void> downloadDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(downloadDone);
        downloadDone.get();
        shadowOf(Looper.getMainLooper()).idle();

        Object content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = String.valueOf(shadowOf(dialog).getTitle());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        System.out.println("Content view: " + content.getClass().getName());
        System.out.println("Dialog: " + title + "\n" + message);

        assertEquals("YOUR_APPTENTIVE_API_KEY", Apptentive.registeredKey);
        assertSame(activity, Util.getMainActivity());
        assertTrue(content instanceof GF2GLSurfaceView);
        assertEquals("Error", title);
        assertTrue(message, message.contains("(URL not allowed. code: 561)"));
        assertTrue(message, message.contains("File: \"main.1.com.bradero.d11.obb\"."));
    }
}
