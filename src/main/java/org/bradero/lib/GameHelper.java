/*
 * Owns one GoogleApiClient and tells its listener how each sign-in attempt ends. onStart connects
 * only while automatic attempts stay below the limit. beginUserInitiatedSignIn connects without
 * counting. A failure that has a resolution launches it under RC_RESOLVE, and onActivityResult
 * reconnects on RESULT_OK. The owning activity must forward onStart, onStop and onActivityResult.
 */
package org.bradero.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs an activity in to Play Games. It connects on start while automatic sign-in attempts
 * remain, disconnects on stop, and a failure that has a resolution starts it for a result that
 * comes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public static final int CLIENT_GAMES = 1;
	static final int RC_RESOLVE = 9001;
	static final String TAG = "GameHelper";

	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final Activity m_Activity;
	private final GameHelperListener m_Listener;
	private final GoogleApiClient m_Client;
	private int m_MaxAutoSignInAttempts = 3;
	/**
	 * Counts the connects made by onStart and is never reset. With the default limit, the fourth
	 * start no longer signs in on its own.
	 */
	private int m_AutoSignInAttempts = 0;

	public GameHelper(Activity activity, int clients, GameHelperListener listener)
	{
		m_Activity = activity;
		m_Listener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
		// Only the CLIENT_GAMES bit adds an API; other bits add nothing.
		if ((clients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		m_Client = builder.build();
	}

	public void setMaxAutoSignInAttempts(int max)
	{
		m_MaxAutoSignInAttempts = max;
	}

	public GoogleApiClient getApiClient()
	{
		return m_Client;
	}

	public boolean isSignedIn()
	{
		return m_Client.isConnected();
	}

	public void onStart()
	{
		if (m_AutoSignInAttempts < m_MaxAutoSignInAttempts)
		{
			m_AutoSignInAttempts++;
			m_Client.connect();
		}
	}

	public void onStop()
	{
		m_Client.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		m_Client.connect();
	}

	public void signOut()
	{
		m_Client.disconnect();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results of other requests belong to the activity and are ignored here.
		if (requestCode != RC_RESOLVE)
			return;
		if (resultCode == Activity.RESULT_OK)
			m_Client.connect();
		else
			m_Listener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		m_Listener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		Log.w(TAG, "sign-in failed: " + result.getErrorCode());
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(m_Activity, RC_RESOLVE);
				// The outcome arrives later in onActivityResult, so the listener is not told of a
				// failure yet.
				return;
			}
			catch (IntentSender.SendIntentException e)
			{
				Log.w(TAG, e.toString());
			}
		}
		// Reached when there is no resolution or it could not be started.
		m_Listener.onSignInFailed();
	}
}
