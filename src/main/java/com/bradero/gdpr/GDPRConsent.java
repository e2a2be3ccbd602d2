package com.bradero.gdpr;

import android.content.Context;
import android.content.SharedPreferences;

import org.bradero.lib.GF2Activity;

/**
 * The player's GDPR consent as sent to the game's backend. The backend is not part of this
 * program: updateBackend records the consent as sent for the player's global id, kept in the
 * app's preferences so that it holds after a restart.
 */
public class GDPRConsent
{
	private static final String PREFERENCES = "gdpr_consent";
	private static final String KEY_GLOBAL_ID = "backend_global_id";
	private static GDPRConsent instance;

	public static GDPRConsent getInstance()
	{
		if (instance == null)
			instance = new GDPRConsent();
		return instance;
	}

	private SharedPreferences preferences()
	{
		return GF2Activity.mainActivity.get().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean backendIsUpdated()
	{
		return preferences().contains(KEY_GLOBAL_ID);
	}

	public void updateBackend(String globalId)
	{
		preferences().edit().putString(KEY_GLOBAL_ID, globalId).apply();
	}
}
