/*
 * Drives GameCenterManager's game-services sign-in through Robolectric: the harness's first start
 * shows one sign-in screen, which the tests take with started() and answer through the shadow
 * activity. After that they check how unlock, increment, score and screen calls reach the Games
 * achievements and leaderboards, and which native queries NativeGame records. Achievements are
 * defined before any call so that their state can be read back. The order matters: take the
 * prompt, answer it, then make and check the calls, with restartGame from GameHarness for later
 * starts.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.example.games.basegameutils.GameHelper;
import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCenterManagerTest extends GameHarness
{
	/**
	 * Leaderboard ids the scores are expected under: the first gets UpdateScore's first argument
	 * and the second its second argument (10 and 20 in the first test).
	 */
	private static final String COIN_LEADERBOARD = "CgkIt6Go_b0SEAIQDw";
	private static final String APPEAL_LEADERBOARD = "CgkIt6Go_b0SEAIQEA";

	/**
	 * Takes the next activity started for result, or null when none is waiting, so a later call
	 * sees only starts made after this one.
	 */
	private ShadowActivity.IntentForResult started()
	{
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Checks that the start really is the sign-in screen with its request code before returning
	 * the result, so answering the wrong start fails here.
	 */
	private void answer(ShadowActivity.IntentForResult cStarted, int nResult)
	{
		assertEquals(GameHelper.ACTION_SIGN_IN, cStarted.intent.getAction());
		assertEquals(GameHelper.RC_SIGN_IN, cStarted.requestCode);
		shadowOf(activity).receiveResult(cStarted.intent, nResult, null);
	}

	/** The state the game's unlock call leaves an achievement new to the service in. */
	private int stateAfterUnlock(String szId)
	{
		// Defined before the unlock so that the service knows the achievement; a defined
		// achievement starts as STATE_REVEALED, so an unchanged state means the unlock never
		// reached the service.
		Achievement cAchievement = Games.Achievements.define(szId);
		GameCenterManager.UnlockAchievement(szId);
		return cAchievement.getState();
	}

	@Test
	public void firstStartSignsInOnceAndLaterStartsReconnectSilently()
	{
		// Scores sit in a static map that lives across tests, so it is cleared before this test
		// counts what it posts.
		Games.Leaderboards.scores.clear();
		Achievement cFirst = Games.Achievements.define("gc-first");
		// The first start's sign-in prompt; the null check right after shows that it is shown only
		// once.
		ShadowActivity.IntentForResult cSignIn = started();
		assertNull(started());

		// Before sign-in these calls are dropped, not queued: after sign-in the steps read 2, from
		// the later increment alone, not 4.
		GameCenterManager.UnlockAchievement("gc-first");
		GameCenterManager.IncrementAchievement("gc-first", 2);
		GameCenterManager.UpdateScore(10, 20);
		assertEquals(Achievement.STATE_REVEALED, cFirst.getState());
		assertEquals(0, cFirst.getCurrentSteps());
		assertTrue(Games.Leaderboards.scores.isEmpty());

		answer(cSignIn, Activity.RESULT_OK);
		GameCenterManager.IncrementAchievement("gc-first", 2);
		GameCenterManager.UpdateScore(10, 20);
		assertEquals(2, cFirst.getCurrentSteps());
		assertEquals(Long.valueOf(10), Games.Leaderboards.scores.get(COIN_LEADERBOARD));
		assertEquals(Long.valueOf(20), Games.Leaderboards.scores.get(APPEAL_LEADERBOARD));
		GameCenterManager.UnlockAchievement("gc-first");
		assertEquals(Achievement.STATE_UNLOCKED, cFirst.getState());

		// A restart after a successful sign-in shows no prompt, yet an unlock still lands, so the
		// manager reconnects without the screen.
		restartGame();
		assertNull(started());
		assertEquals(Achievement.STATE_UNLOCKED, stateAfterUnlock("gc-later"));
	}

	@Test
	public void aCancelledFirstSignInIsNeitherPromptedAgainNorSignedIn()
	{
		// A cancelled first prompt is remembered across the restart: no new prompt appears, and an
		// unlock leaves the achievement REVEALED.
		answer(started(), Activity.RESULT_CANCELED);
		restartGame();
		assertNull(started());
		assertEquals(Achievement.STATE_REVEALED, stateAfterUnlock("gc-cancelled"));
	}

	@Test
	public void loadAchievementsUnlocksExactlyTheLockedOnesTheGameHasCleared()
	{
		answer(started(), Activity.RESULT_OK);
		Achievement cCleared = Games.Achievements.define("gc-cleared");
		Achievement cLocked = Games.Achievements.define("gc-locked");
		// gc-done is unlocked first, so LoadAchievements must skip it even though the game reports
		// it cleared.
		Games.Achievements.define("gc-done");
		GameCenterManager.UnlockAchievement("gc-done");
		NativeGame.setAnswer("IsAchievementCleared:gc-cleared", true);
		NativeGame.setAnswer("IsAchievementCleared:gc-done", true);

		// LoadAchievements asks the game IsAchievementCleared about locked achievements and
		// unlocks those answered true; gc-locked is asked but has no answer set and stays
		// REVEALED, while the unlocked gc-done is never asked.
		GameCenterManager.LoadAchievements();
		assertEquals(Achievement.STATE_UNLOCKED, cCleared.getState());
		assertEquals(Achievement.STATE_REVEALED, cLocked.getState());
		List<Object> cAsked = new ArrayList<Object>();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			if (cCall.name.equals("IsAchievementCleared")) {
				cAsked.add(cCall.args.get(0));
			}
		}
		assertTrue(cAsked.contains("gc-locked"));
		assertFalse(cAsked.contains("gc-done"));
	}

	@Test
	public void signedOutTheAskedScreenOpensAfterSignInAndSignedInAtOnceWithRequest4115()
	{
		started(); // the first start's prompt, left unanswered
		Achievement cCleared = Games.Achievements.define("gc-shown");
		NativeGame.setAnswer("IsAchievementCleared:gc-shown", true);
		// While signed out, asking for the screen brings the sign-in prompt back once; the
		// achievements screen opens only after that prompt is answered OK, and cleared
		// achievements such as gc-shown are unlocked then too.
		GameCenterManager.DisplayGPGSUI(true);
		ShadowActivity.IntentForResult cSignIn = started();
		assertNull(started());

		answer(cSignIn, Activity.RESULT_OK);
		ShadowActivity.IntentForResult cScreen = started();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", cScreen.intent.getAction());
		assertEquals(4115, cScreen.requestCode);
		assertEquals(Achievement.STATE_UNLOCKED, cCleared.getState());

		// Once signed in, false opens the leaderboards screen at once, under the same request
		// code.
		GameCenterManager.DisplayGPGSUI(false);
		cScreen = started();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", cScreen.intent.getAction());
		assertEquals(4115, cScreen.requestCode);
	}
}
