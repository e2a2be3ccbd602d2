/*
 * Keeps a sound id for each path, loaded on first use, and a list of the streams playEffect
 * started, which stopAllEffects and setEffectsVolume walk. Streams stopped one by one leave the
 * list; streams that end on their own stay in it. end releases the pool and clears both tables.
 */
package org.bradero.lib;

import android.content.Context;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sound effects player: a SoundPool over files in the APK's assets or at absolute paths.
 * playEffect returns the stream id that stopEffect, pauseEffect and resumeEffect take.
 */
public class GF2Sound
{
	private static final String TAG = "GF2Sound";
	private final Context m_Context;
	private final SoundPool m_SoundPool;
	private final HashMap<String, Integer> m_SoundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> m_StreamIds = new ArrayList<Integer>();
	private float m_Volume = 1.0f;

	public GF2Sound(Context context)
	{
		m_Context = context;
		// At most five effects sound at once.
		m_SoundPool = new SoundPool.Builder().setMaxStreams(5).build();
	}

	public int playEffect(String path, boolean loop)
	{
		preloadEffect(path);
		// Loop -1 repeats until stopped and 0 plays once. A stream id of 0 means nothing played,
		// and it is not tracked.
		int streamId = m_SoundPool.play(m_SoundIds.get(path), m_Volume, m_Volume, 1, loop ? -1 : 0, 1.0f);
		if (streamId != 0)
			m_StreamIds.add(streamId);
		return streamId;
	}

	public void stopEffect(int streamId)
	{
		m_SoundPool.stop(streamId);
		m_StreamIds.remove(Integer.valueOf(streamId));
	}

	public void pauseEffect(int streamId)
	{
		m_SoundPool.pause(streamId);
	}

	public void resumeEffect(int streamId)
	{
		m_SoundPool.resume(streamId);
	}

	public void preloadEffect(String path)
	{
		if (m_SoundIds.containsKey(path))
			return;
		int soundId = 0;
		try
		{
			// Loading is asynchronous, so an effect played right after its first load may not
			// sound yet.
			soundId = path.startsWith("/") ? m_SoundPool.load(path, 1) : m_SoundPool.load(m_Context.getAssets().openFd(path), 1);
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot load " + path + ": " + e);
		}
		// A failed load is still recorded, as id 0, so the path is not retried later.
		m_SoundIds.put(path, soundId);
	}

	public void unloadEffect(String path)
	{
		Integer soundId = m_SoundIds.remove(path);
		if (soundId != null)
			m_SoundPool.unload(soundId);
	}

	public void stopAllEffects()
	{
		for (int streamId : m_StreamIds)
			m_SoundPool.stop(streamId);
		m_StreamIds.clear();
	}

	public void pauseAllEffects()
	{
		m_SoundPool.autoPause();
	}

	public void resumeAllEffects()
	{
		m_SoundPool.autoResume();
	}

	public float getEffectsVolume()
	{
		return m_Volume;
	}

	public void setEffectsVolume(float volume)
	{
		// Clamped to 0..1, then applied to every tracked stream.
		m_Volume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int streamId : m_StreamIds)
			m_SoundPool.setVolume(streamId, m_Volume, m_Volume);
	}

	public void end()
	{
		m_SoundPool.release();
		m_SoundIds.clear();
		m_StreamIds.clear();
	}
}
