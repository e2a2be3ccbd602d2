/*
 * Robolectric tests of GF2Activity's static device queries and launch helpers, run against the
 * activity that GameCase builds before each test. Each test sets device state through Robolectric
 * shadows, such as memory info, network capabilities or installed packages. It then checks what
 * the static getters return or which intent the activity started.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;

public class DeviceTest extends GameCase {
    @Override
    protected void beforeStart() {
        // GameCase calls this before the activity is built, so these memory figures are in the
        // ActivityManager shadow from the start. The first test expects these exact numbers, with
        // lowMemory true, back from the static getters.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300_000_000L;
        memory.threshold = 50_000_000L;
        memory.lowMemory = true;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    @Test
    public void languageAdmobIdAndMemoryComeFromTheDevice() {
        assertEquals("English", GF2Activity.getCurrentLanguage());
        assertEquals("YOUR_ADMOB_APP_ID", GF2Activity.getAdmobAppId());
        assertEquals(300_000_000L, GF2Activity.getAvailableMemory());
        assertEquals(50_000_000L, GF2Activity.getMemoryThreshold());
        assertTrue(GF2Activity.isLowOnMemory());
    }

    @Test
    public void networkAndWifiPresence() {
        // The capabilities are replaced on the same active network. With Wi-Fi transport both
        // checks are expected true; with cellular transport only the connection check is, so Wi-Fi
        // is told apart by transport type.
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        assertTrue(GF2Activity.isNetworkConnectionPresent());
        assertTrue(GF2Activity.isOnWifiConnection());
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cellular);
        assertFalse(GF2Activity.isOnWifiConnection());
        // Clearing the active network info is expected to make the connection check false, even
        // though cellular capabilities are still set on the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(GF2Activity.isNetworkConnectionPresent());
    }

    @Test
    public void setPackageNameKeepsNameAndPassesApkPath() {
        assertEquals("com.bradero.d11", GF2Activity.getGF2PackageName());
        // GameCase's shadow of nativeSetPaths fills apkPath during startup, so this checks that
        // the path handed to native code is the app's sourceDir.
        assertEquals(activity.getApplicationInfo().sourceDir, apkPath);
        // A package name that is not installed must end in a RuntimeException.
        assertThrows(RuntimeException.class, () -> activity.setPackageName("com.bradero.missing"));
    }

    @Test
    public void preferencesFollowTheCurrentUser() {
        activity.setCurrentUser("Bob");
        activity.getSharedPreferencesEditor().putInt("level", 3).commit();
        // After setCurrentUser, the editor writes to the preferences file named after that user,
        // and the Test file must stay without the key.
        assertEquals(3, activity.getSharedPreferences("Bob", 0).getInt("level", 0));
        assertFalse(activity.getSharedPreferences("Test", 0).contains("level"));
    }

    @Test
    public void showBrowserStartsViewIntentForUrl() {
        GF2Activity.showBrowser("https://example.com/news");
        // getNextStartedActivity removes the intent it returns from the shadow's queue of started
        // activities.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void ghosAppOpensOnlyWhenInstalled() throws Exception {
        // With no launchable activity registered for that package, the call returns false and
        // starts nothing.
        assertFalse(GF2Activity.tryOpenGHOSApp());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName main = new ComponentName("com.bradero.gca", "com.bradero.gca.Main");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registering the activity with a MAIN/LAUNCHER filter gives the package a launcher entry,
        // after which the call returns true and starts exactly that component.
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
        assertTrue(GF2Activity.tryOpenGHOSApp());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(main, intent.getComponent());
    }
}
