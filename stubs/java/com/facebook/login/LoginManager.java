/*
 * Starts the login screen as a plain intent with a custom action instead of the SDK's own login
 * activity, and keeps one callback per manager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Facebook login: it starts the login screen for result (64206); RESULT_OK with
 * a token and a user id in the data logs in, RESULT_CANCELED cancels, anything else is an error.
 */
public class LoginManager
{
	public static final int REQUEST_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
	public static final String EXTRA_TOKEN = "access_token";
	public static final String EXTRA_USER_ID = "user_id";

	private static final LoginManager s_cInstance = new LoginManager();
	private final Map<CallbackManager, FacebookCallback<LoginResult>> m_cCallbacks =
			new ConcurrentHashMap<CallbackManager, FacebookCallback<LoginResult>>();

	public static LoginManager getInstance()
	{
		return s_cInstance;
	}

	public void registerCallback(CallbackManager cManager, FacebookCallback<LoginResult> cCallback)
	{
		m_cCallbacks.put(cManager, cCallback);
	}

	public void logInWithReadPermissions(Activity cActivity, Collection<String> cPermissions)
	{
		cActivity.startActivityForResult(new Intent(ACTION_LOGIN)
				.putStringArrayListExtra("permissions", new ArrayList<String>(cPermissions)), REQUEST_CODE);
	}

	public void logOut()
	{
		// Only the token is cleared here; the SDK's logOut also clears the current profile.
		AccessToken.setCurrentAccessToken(null);
	}

	public boolean onActivityResult(CallbackManager cManager, int nRequestCode, int nResultCode, Intent cData)
	{
		FacebookCallback<LoginResult> cCallback = m_cCallbacks.get(cManager);
		if (nRequestCode != REQUEST_CODE || cCallback == null) {
			return false;
		}
		String szToken = cData == null ? null : cData.getStringExtra(EXTRA_TOKEN);
		String szUserId = cData == null ? null : cData.getStringExtra(EXTRA_USER_ID);
		if (nResultCode == Activity.RESULT_OK && szToken != null && szUserId != null) {
			AccessToken.setCurrentAccessToken(new AccessToken(szToken, szUserId));
			cCallback.onSuccess(new LoginResult());
		} else if (nResultCode == Activity.RESULT_CANCELED) {
			cCallback.onCancel();
		} else {
			cCallback.onError(new FacebookException("login failed"));
		}
		return true;
	}
}
