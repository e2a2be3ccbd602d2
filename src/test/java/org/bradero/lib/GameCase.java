/*
 * Shared Robolectric base for the game tests: it builds MainActivity, waits for work queued on
 * AsyncTask's serial executor, and runs pending main-looper tasks. It replaces GF2Activity's
 * native calls, the accelerometer and Facebook callbacks, and SoundPool with shadows that record
 * into the static calls list. Tests assert on calls, set takeKeys to decide key dispatch, and read
 * apkPath for the path given to native code. Static state is reset in start before each activity
 * is built, except the SoundPool stream counter.
 */
package org.bradero.lib;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;

import com.bradero.d11gp.MainActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.games.Games;

import org.bradero.util.Facebook;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameCase.Engine.class, GameCase.Motion.class, GameCase.Login.class, GameCase.Pool.class})
public abstract class GameCase {
    // Every shadow appends here in call order. It is public so tests in other packages can read
    // it, and it is cleared at the start of every test.
    public static final List<String> calls = new ArrayList<>();
    // The shadowed native key dispatch gives this answer for every key and action; true means the
    // engine took the key.
    static boolean takeKeys;
    static String apkPath;
    protected ActivityController<MainActivity> controller;
    protected GF2Activity activity;

    // Hook for subclasses to set up system services before the activity is created.
    protected void beforeStart() {
    }

    @Before
    public void start() throws Exception {
        // Static state is reset before the activity is built because startup itself may already
        // record calls.
        calls.clear();
        takeKeys = false;
        Games.setPlayer(null);
        LoginManager.setAccount(null);
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // AsyncTask's serial executor runs tasks one at a time in order, so waiting for this empty
        // task waits for everything queued there before it. idle then runs the main-looper work
        // still pending.
        FutureTask<Void> download = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(download);
        download.get();
        idle();
    }

    @After
    public void end() {
        // Runs after every test, whatever it did, so the accelerometer is switched off through
        // GF2Activity's static call.
        GF2Activity.disableAccelerometer();
    }

    public static void idle() {
        // Tests rely on posted handler work running only when this is called; several assertions
        // check a state both before and after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Implements(GF2Activity.class)
    public static class Engine extends ShadowActivity {
        @Implementation
        protected static void nativeInitializeAndroid() {
            calls.add("initialize");
        }

        @Implementation
        protected static void nativeOnGameCenterLoginFailed() {
            calls.add("login failed");
        }

        @Implementation
        protected static void nativeOnGameCenterLoginSucceed(String id) {
            calls.add("login " + id);
        }

        @Implementation
        protected static boolean nativeDispatchKeyEvent(int action, int keyCode) {
            // The action and key code are ignored, so key-down and key-up get the same answer.
            return takeKeys;
        }

        @Implementation
        protected static void nativeSetPaths(String path) {
            // Captures the path that startup gives to native code; DeviceTest compares it with the
            // app's sourceDir.
            apkPath = path;
        }
    }

    @Implements(GF2Accelerometer.class)
    public static class Motion {
        @Implementation
        protected static void nativeOnSensorChanged(float x, float y, float z, long time) {
            // Floats are joined with Java's default formatting, so a reading of 1 is recorded as
            // 1.0.
            calls.add(x + " " + y + " " + z + " " + time);
        }
    }

    @Implements(Facebook.class)
    public static class Login {
        @Implementation
        protected static void nativeLoginCallback(long callback, long data, boolean success) {
            // The strings match FacebookTest's expected entries: callback 11, data 12 and a failed
            // login give "facebook 11 12 false".
            calls.add("facebook " + callback + " " + data + " " + success);
        }
    }

    @Implements(SoundPool.class)
    public static class Pool extends ShadowSoundPool {
        /**
         * This counter is static and never reset, so the first play in a run returns stream 1, the
         * next returns 2, and the count keeps rising across tests.
         */
        private static int streams;

        @Implementation
        protected int _play(int id, float left, float right, int priority, int loop, float rate, int player) {
            return ++streams;
        }

        @Implementation
        protected void stop(int stream) {
            calls.add("stop " + stream);
        }

        @Implementation
        protected void pause(int stream) {
            calls.add("pause " + stream);
        }

        @Implementation
        protected void resume(int stream) {
            calls.add("resume " + stream);
        }

        @Implementation
        protected void autoPause() {
            calls.add("pause all");
        }

        @Implementation
        protected void autoResume() {
            calls.add("resume all");
        }

        @Implementation
        protected void setVolume(int stream, float left, float right) {
            // Only the left volume is recorded.
            calls.add("volume " + stream + " " + left);
        }
    }
}
