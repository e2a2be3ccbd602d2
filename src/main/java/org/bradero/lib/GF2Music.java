/*
 * preloadBackgroundMusic loads a track and releases the previous player first; the other methods
 * play, pause, resume and stop it. m_Path names the loaded track, so loading the same one again is
 * skipped. m_Paused marks only a pause made by pauseBackgroundMusic, so resume never restarts a
 * stopped track.
 */
package org.bradero.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The background music player: one MediaPlayer over a file in the APK's assets or at an absolute
 * path. The player is kept prepared, so play, rewind and resume can start it at once.
 */
public class GF2Music
{
	private static final String TAG = "GF2Music";
	private final Context m_Context;
	private MediaPlayer m_Player = null;
	private String m_Path = null;
	private boolean m_Paused = false;
	private float m_Volume = 1.0f;

	public GF2Music(Context context)
	{
		m_Context = context;
	}

	public void preloadBackgroundMusic(String path)
	{
		// The same path keeps the player and its position. A failed earlier load left m_Path null,
		// so that load is tried again.
		if (path.equals(m_Path))
			return;
		end();
		MediaPlayer player = new MediaPlayer();
		try
		{
			// A leading slash means a file path; anything else is an asset name.
			if (path.startsWith("/"))
				player.setDataSource(path);
			else
			{
				AssetFileDescriptor afd = m_Context.getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			player.prepare();
			player.setVolume(m_Volume, m_Volume);
			// Set only after prepare succeeds, so m_Player is either null or prepared.
			m_Player = player;
			m_Path = path;
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot load " + path + ": " + e);
			player.release();
		}
	}

	public void playBackgroundMusic(String path, boolean loop)
	{
		preloadBackgroundMusic(path);
		if (m_Player == null)
			return;
		m_Player.setLooping(loop);
		// Always restarts from the beginning, even if this track was already playing.
		rewindBackgroundMusic();
	}

	public void stopBackgroundMusic()
	{
		if (m_Player == null)
			return;
		m_Player.stop();
		m_Paused = false;
		try
		{
			// A stopped MediaPlayer must be prepared again before start. If that fails, the player
			// is released, so later calls see none.
			m_Player.prepare();
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot prepare " + m_Path + ": " + e);
			end();
		}
	}

	public void pauseBackgroundMusic()
	{
		if (m_Player != null && m_Player.isPlaying())
		{
			m_Player.pause();
			m_Paused = true;
		}
	}

	public void resumeBackgroundMusic()
	{
		if (m_Player != null && m_Paused)
		{
			m_Player.start();
			m_Paused = false;
		}
	}

	public void rewindBackgroundMusic()
	{
		if (m_Player == null)
			return;
		m_Player.seekTo(0);
		m_Player.start();
		m_Paused = false;
	}

	public boolean isBackgroundMusicPlaying()
	{
		return m_Player != null && m_Player.isPlaying();
	}

	public float getBackgroundVolume()
	{
		return m_Volume;
	}

	public void setBackgroundVolume(float volume)
	{
		// Clamped to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
		m_Volume = Math.max(0.0f, Math.min(1.0f, volume));
		if (m_Player != null)
			m_Player.setVolume(m_Volume, m_Volume);
	}

	public void end()
	{
		if (m_Player != null)
			m_Player.release();
		m_Player = null;
		m_Path = null;
		m_Paused = false;
	}
}
