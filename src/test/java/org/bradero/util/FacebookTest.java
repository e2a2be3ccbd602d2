/*
 * Tests of the Facebook helper's login bridge and event logging, run on the GameCase activity.
 * Login is driven through the private LoginJni method, whose callback and data handles come back
 * through the shadowed nativeLoginCallback into calls. The test library's LoginManager account
 * decides whether login succeeds, and AppEventsLogger.events collects the logged events.
 */
package org.bradero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.bradero.lib.GameCase;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class FacebookTest extends GameCase {
    /**
     * This shared static list is not cleared between tests, so checks start from its current size.
     */
    private final List<AppEventsLogger.Event> events = AppEventsLogger.events;

    @Before
    public void noToken() {
        AccessToken.setCurrentAccessToken(null);
        calls.clear();
    }

    private static void loginJni(long callback, long data) throws Exception {
        // LoginJni is private and static, so it is invoked by reflection with a null target. idle
        // then runs any work it posted to the main looper.
        Method login = Facebook.class.getDeclaredMethod("LoginJni", long.class, long.class);
        login.setAccessible(true);
        login.invoke(null, callback, data);
        idle();
    }

    @Test
    public void nativeLoginIsAnsweredOnceAndCancelledWithoutAccount() throws Exception {
        loginJni(11, 12);
        // With no account the login answers false. This later activity result must not add a
        // second answer.
        Facebook.OnActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("facebook 11 12 false"), calls);
        assertFalse(Facebook.IsLoggedIn());
        assertEquals("", Facebook.GetUserId());
    }

    @Test
    public void nativeLoginSucceedsWithAccountUntilLogout() throws Exception {
        LoginManager.setAccount("fb-user-1");
        loginJni(21, 22);
        assertEquals(List.of("facebook 21 22 true"), calls);
        assertTrue(Facebook.IsLoggedIn());
        assertEquals("fb-user-1", Facebook.GetUserId());
        // Logout clears the login state, so the user id goes back to an empty string.
        Facebook.Logout();
        assertFalse(Facebook.IsLoggedIn());
        assertEquals("", Facebook.GetUserId());
    }

    @Test
    public void levelCompletedLogsOnlyLevelsAboveZero() {
        int logged = events.size();
        // Level 0 logs nothing; level 4 logs fb_mobile_level_achieved with the level as the string
        // "4".
        Facebook.TrackLevelCompleted(0);
        assertEquals(logged, events.size());
        Facebook.TrackLevelCompleted(4);
        AppEventsLogger.Event event = events.get(logged);
        assertEquals("fb_mobile_level_achieved", event.name);
        assertEquals("4", event.parameters.getString("fb_level"));
    }

    @Test
    public void purchaseLogsAmountAndCurrency() {
        Facebook.TrackPurchase("gems", 0.99, "EUR");
        AppEventsLogger.Event event = events.get(events.size() - 1);
        assertEquals("fb_mobile_purchase", event.name);
        assertEquals("EUR", event.parameters.getString("fb_currency"));
        // The amount goes in the _valueToSum parameter as a double and is compared exactly.
        assertEquals(0.99, event.parameters.getDouble("_valueToSum"), 0);
    }
}
