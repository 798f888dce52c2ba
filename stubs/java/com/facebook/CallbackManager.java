package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Stand-in for the Facebook SDK's callback manager: it hands the login screen's result to the
 * login stand-in and ignores every other request code.
 */
public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager() {
				public boolean onActivityResult(int nRequestCode, int nResultCode, Intent cData) {
					return LoginManager.getInstance().onActivityResult(this, nRequestCode, nResultCode, cData);
				}
			};
		}
	}
}
