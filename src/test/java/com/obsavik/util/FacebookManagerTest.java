/*
 * Checks FacebookManager's login, logout and event logging. Login starts the login screen, and its
 * result reaches native as a code. The token and user stay until Logout or the next start. Each
 * test first drops the Play Games screen opened at start and clears the current token afterwards.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest extends GameHarness
{
	@Before
	public void forgetTheSignInScreen()
	{
		// the first start opens Play Games sign-in; these tests look at the screen Login starts
		shadowOf(activity).getNextStartedActivityForResult();
	}

	@After
	public void logOut()
	{
		// The current token is static; clearing it keeps one test's login from carrying into the
		// next.
		AccessToken.setCurrentAccessToken(null);
	}

	/** Login as the game calls it, answered by the login screen with that result. */
	private int login(int nResult, Intent cData) throws InterruptedException
	{
		NativeGame.reset();
		FacebookManager.Login();
		// Login must have started the login screen with the login action and request code; that
		// intent is then answered with the given result and data.
		ShadowActivity.IntentForResult cLogin = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginManager.ACTION_LOGIN, cLogin.intent.getAction());
		assertEquals(LoginManager.REQUEST_CODE, cLogin.requestCode);
		shadowOf(activity).receiveResult(cLogin.intent, nResult, cData);
		// The code arrives as the first argument of performLoginCallbackNative.
		return (Integer) awaitNative("performLoginCallbackNative").args.get(0);
	}

	@Test
	public void aLoginGives200AndItsTokenAndUserUntilLogout() throws Exception
	{
		// The result intent carries the token and user id that the manager reports afterwards.
		Intent cData = new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok-1").putExtra(LoginManager.EXTRA_USER_ID, "user-1");
		assertEquals(200, login(Activity.RESULT_OK, cData));
		assertTrue(FacebookManager.IsLoggedIn());
		assertEquals("tok-1", FacebookManager.GetTokenString());
		assertEquals("user-1", FacebookManager.GetUserID());

		FacebookManager.Logout();
		assertFalse(FacebookManager.IsLoggedIn());
	}

	@Test
	public void aCancelledLoginGives407AndAFailedOne402() throws Exception
	{
		// A cancel gives 407, and a result that is neither OK nor cancelled, here
		// RESULT_FIRST_USER, gives 402.
		assertEquals(407, login(Activity.RESULT_CANCELED, null));
		assertEquals(402, login(Activity.RESULT_FIRST_USER, null));
		assertFalse(FacebookManager.IsLoggedIn());
	}

	@Test
	public void theStartLogsOutAnEarlierLogin()
	{
		// A token set before the restart is gone after it, so the game begins logged out.
		AccessToken.setCurrentAccessToken(new AccessToken("tok-0", "user-0"));
		restartGame();
		assertFalse(FacebookManager.IsLoggedIn());
	}

	@Test
	public void theTutorialEventIsMappedAndAValueIsSentAsParameterValue()
	{
		AppEventsLogger.events.clear();
		// This name is mapped to the tutorial-completion event, and a null value sends no
		// parameters; level_up passes through unchanged with its value under the key "value".
		FacebookManager.LogEvent("FB_TUTORIAL_EVENT_STRING", null);
		FacebookManager.LogEvent("level_up", "7");

		assertEquals("fb_mobile_tutorial_completion", AppEventsLogger.events.get(0).name);
		assertNull(AppEventsLogger.events.get(0).params);
		assertEquals("level_up", AppEventsLogger.events.get(1).name);
		assertEquals("7", AppEventsLogger.events.get(1).params.getString("value"));
	}
}
