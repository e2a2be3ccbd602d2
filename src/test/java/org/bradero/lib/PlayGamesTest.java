/*
 * Tests of the Google Play Games sign-in path in GF2Activity, using the Games test library's
 * player setting and the native callbacks that GameCase records. Startup sign-in with no player
 * fails, and a posted sign-in with a player succeeds. Achievements and sign-out take effect only
 * once their posted work is idled.
 */
package org.bradero.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;

import org.junit.Test;

import java.lang.reflect.Field;

public class PlayGamesTest extends GameCase {
    @Test
    public void automaticSignInFailsAndReportsIt() {
        // GameCase.start clears the player before building the activity, so the automatic sign-in
        // at startup is expected to report failure while still marking Play Games as initialized.
        assertTrue(calls.contains("login failed"));
        assertTrue(GF2Activity.gameCircleIsInitialized());
        assertFalse(GF2Activity.gameCircleIsConnected());
    }

    @Test
    public void userSignInSucceedsWithThePlayersId() {
        Games.setPlayer("player-7");
        // Sign-in is posted; only idle runs it and reports the player id to native code.
        GF2Activity.postStartSignIn();
        idle();
        assertTrue(calls.contains("login player-7"));
        assertTrue(GF2Activity.gameCircleIsConnected());
    }

    @Test
    public void achievementUnlocksAtHundredPercentNotBelow() {
        Games.setPlayer("player-7");
        GF2Activity.postStartSignIn();
        idle();
        // Values below 100, even 99.9, must not unlock; 100 does.
        GF2Activity.updateAchievement("half", 99.9f);
        GF2Activity.updateAchievement("full", 100);
        idle();
        assertFalse(Games.Achievements.unlocked.contains("half"));
        assertTrue(Games.Achievements.unlocked.contains("full"));
    }

    @Test
    public void signOutOnlyAfterAnAttemptFinished() throws Exception {
        Games.setPlayer("player-7");
        GF2Activity.postStartSignIn();
        idle();
        // m_GooglePlayInitialized is an instance field, reached by reflection. While it is false,
        // a posted sign-out leaves the player connected; once it is true again, the same call
        // disconnects.
        Field initialized = GF2Activity.class.getDeclaredField("m_GooglePlayInitialized");
        initialized.setAccessible(true);
        initialized.set(activity, false);
        GF2Activity.postStartSignOut();
        idle();
        assertTrue(GF2Activity.gameCircleIsConnected());
        initialized.set(activity, true);
        GF2Activity.postStartSignOut();
        idle();
        assertFalse(GF2Activity.gameCircleIsConnected());
    }
}
