/*
 * Sign-in helper in stub form: every start or reconnect signs in at once without contacting Play
 * services, and nClientsToUse is ignored.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the Play Games sign-in helper: a user-initiated sign-in starts the sign-in screen
 * for result (9001), whose RESULT_OK signs in; a reconnect or a start signs in silently; a stop
 * disconnects.
 */
public class GameHelper
{
	public static final int RC_SIGN_IN = 9001;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";

	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity m_cActivity;
	private final GoogleApiClient m_cClient = new GoogleApiClient();
	private GameHelperListener m_cListener = null;
	private boolean m_bSignedIn = false;

	public GameHelper(Activity cActivity, int nClientsToUse)
	{
		m_cActivity = cActivity;
	}

	public void setup(GameHelperListener cListener)
	{
		m_cListener = cListener;
	}

	public void onStart(Activity cActivity)
	{
		signIn();
	}

	public void onStop()
	{
		m_bSignedIn = false;
	}

	public void reconnectClient()
	{
		signIn();
	}

	public void beginUserInitiatedSignIn()
	{
		m_cActivity.startActivityForResult(new Intent(ACTION_SIGN_IN), RC_SIGN_IN);
	}

	public void onActivityResult(int nRequestCode, int nResponseCode, Intent cData)
	{
		if (nRequestCode != RC_SIGN_IN) {
			return;
		}
		if (nResponseCode == Activity.RESULT_OK) {
			signIn();
		} else {
			m_bSignedIn = false;
			m_cListener.onSignInFailed();
		}
	}

	public boolean isSignedIn()
	{
		return m_bSignedIn;
	}

	public GoogleApiClient getApiClient()
	{
		return m_cClient;
	}

	private void signIn()
	{
		m_bSignedIn = true;
		m_cListener.onSignInSucceeded();
	}
}
