/*
 * Tests the background music and sound effect controls of GF2Activity. Before each test the music
 * path is given 60 seconds of media with no preparation delay, and every MediaPlayer created is
 * captured and set to fail the test on any call made in an invalid state. Music tests read the
 * player's position and volumes. Effect tests check the recorded effect calls, each naming the
 * effect id that playEffect returned or "all".
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

public class AudioTest extends GameCase {
    private static final String MUSIC = "/music.ogg";
    private MediaPlayer player;

    @Before
    public void addMusic() {
        // Only this path has media info, so playing any other path, such as "/missing.ogg", cannot
        // load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player = created;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
    }

    @Test
    public void musicPlaysPausesResumesRewindsAndStops() {
        GF2Activity.playBackgroundMusic(MUSIC, true);
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
        assertTrue(player.isLooping());
        // Idling five seconds advances playback, so after a pause and resume the position reads
        // 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GF2Activity.pauseBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.resumeBackgroundMusic();
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
        assertEquals(5000, player.getCurrentPosition());
        GF2Activity.rewindBackgroundMusic();
        // The rewind takes effect only after the idle, which brings the position back to 0.
        idle();
        assertEquals(0, player.getCurrentPosition());
        GF2Activity.stopBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        // After stop, resume does not restart the music, but a rewind does.
        GF2Activity.resumeBackgroundMusic();
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
        GF2Activity.rewindBackgroundMusic();
        assertTrue(GF2Activity.isBackgroundMusicPlaying());
    }

    @Test
    public void musicVolumeIsClampedAndApplied() {
        GF2Activity.playBackgroundMusic(MUSIC, false);
        GF2Activity.setBackgroundVolume(0.25f);
        assertEquals(0.25f, GF2Activity.getBackgroundVolume(), 0f);
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);
        // Volumes are clamped to the range 0 to 1, so 3 becomes 1 on the player, and -1 becomes 0
        // in the effects test.
        GF2Activity.setBackgroundVolume(3f);
        assertEquals(1f, shadowOf(player).getRightVolume(), 0f);
    }

    @Test
    public void musicThatCannotLoadDoesNotPlay() {
        GF2Activity.playBackgroundMusic("/missing.ogg", true);
        assertFalse(GF2Activity.isBackgroundMusicPlaying());
    }

    @Test
    public void effectIdStopsPausesAndResumesThatEffect() {
        int first = GF2Activity.playEffect("/a.ogg", false);
        int second = GF2Activity.playEffect("/b.ogg", true);
        calls.clear();
        GF2Activity.pauseEffect(second);
        GF2Activity.resumeEffect(second);
        GF2Activity.stopEffect(first);
        // Each call names only the effect id it was given, in the order made.
        assertEquals(List.of("pause " + second, "resume " + second, "stop " + first), calls);
    }

    @Test
    public void allEffectsCallsAndVolumeReachEffectsStillPlaying() {
        int first = GF2Activity.playEffect("/a.ogg", false);
        int second = GF2Activity.playEffect("/b.ogg", false);
        GF2Activity.stopEffect(first);
        calls.clear();
        GF2Activity.setEffectsVolume(-1f);
        GF2Activity.pauseAllEffects();
        GF2Activity.resumeAllEffects();
        GF2Activity.stopAllEffects();
        assertEquals(0f, GF2Activity.getEffectsVolume(), 0f);
        // The stopped first effect receives neither the volume change nor the final stop. The
        // pause and resume of all effects record one "all" line each.
        assertEquals(List.of("volume " + second + " 0.0", "pause all", "resume all", "stop " + second), calls);
    }
}
