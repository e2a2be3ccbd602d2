/*
 * Ties a GameHelper to the activity's lifecycle. The helper is made in onCreate with this activity
 * as its listener, then told of start, stop and activity results, so the client connects and
 * disconnects as the activity becomes visible and hidden. The protected methods pass straight to
 * the helper and work only after onCreate.
 */
package org.bradero.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An activity signed in to Play Games through a GameHelper. A subclass learns how each sign-in
 * attempt ends through onSignInFailed and onSignInSucceeded.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener
{
	/**
	 * Bit flags such as GameHelper.CLIENT_GAMES that choose which APIs the client gets.
	 */
	private final int m_RequestedClients;
	private GameHelper m_Helper;

	protected BaseGameActivity(int requestedClients)
	{
		m_RequestedClients = requestedClients;
	}

	public GameHelper getGameHelper()
	{
		return m_Helper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_Helper = new GameHelper(this, m_RequestedClients, this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_Helper.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		m_Helper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_Helper.onActivityResult(requestCode, resultCode, data);
	}

	protected GoogleApiClient getApiClient()
	{
		return m_Helper.getApiClient();
	}

	protected boolean isSignedIn()
	{
		return m_Helper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn()
	{
		m_Helper.beginUserInitiatedSignIn();
	}

	protected void signOut()
	{
		m_Helper.signOut();
	}
}
