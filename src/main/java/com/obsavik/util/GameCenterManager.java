/*
 * Wraps one static GameHelper to sign the player in to Google Play Games, unlock and increment
 * achievements, submit two leaderboard scores and open the achievement or leaderboard screens.
 * Initialize must run first, and every other entry point does nothing while the helper is null;
 * most failing helper calls clear it, which disables everything until Initialize runs again. The
 * lifecycle methods choose between restarting a signed-in session, silently reconnecting, or
 * prompting sign-in on the first launch, using flags kept in SharedPreferences. The nested
 * listener receives sign-in results and finishes work that DisplayGPGSUI put off until sign-in,
 * while LoadAchievements pushes achievements that native code reports as cleared to the service.
 */
package com.obsavik.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;
import com.obsavik.food.MainActivity;

import java.util.Iterator;

public class GameCenterManager {

	/**
	 * Implemented in native code; for an achievement id it reports whether the game considers it
	 * cleared, which LoadAchievements uses to pick which locked achievements to unlock.
	 */
	public static native boolean IsAchievementCleared(final String szAchievementId);
	private static final String APPEAL_LEADERBOARD = "CgkIt6Go_b0SEAIQEA";
	private static final String COIN_LEADERBOARD = "CgkIt6Go_b0SEAIQDw";
	private static final String TAG = "HLabs";
	private static final String PREFERENCE_FILE = "com.obsavik.util";
	/**
	 * Written true after a successful sign-in, so later starts try a silent reconnect instead of
	 * prompting.
	 */
	private static final String SIGNED_IN_FIELD = "gcsignin";
	/**
	 * Read with a default of true and written false once the automatic first-launch prompt starts,
	 * so that prompt is not repeated on later starts.
	 */
	private static final String FIRST_SIGN_IN = "fsn";
	private static GameHelper s_GameHelper = null;
	/**
	 * Set when DisplayGPGSUI had to start sign-in first, so onSignInSucceeded can open the
	 * requested screen afterwards; the achievement flag wins when both are set.
	 */
	private static boolean s_FirstTimeSignInAchievement = false;
	private static boolean s_FirstTimeSignInLeaderboard = false;
	/**
	 * True from a successful sign-in callback until a failure, Release or Initialize; decides
	 * whether onActivityStart restarts the helper and whether onActivityStop stops it.
	 */
	private static boolean s_bLoginSuccess = false;
    /**
     * Asks onSignInSucceeded to run LoadAchievements once; onActivityStart clears it.
     */
    private static boolean s_bAutoLoadAchievements = false;
	
	/**
	 * Writes synchronously with commit; silently skipped when there is no MainActivity.
	 */
	private static void SaveBoolean(String szKey, boolean bValue)
	{
		MainActivity cMain = MainActivity.GetActivity();
		if (cMain != null)
		{
			SharedPreferences prefs = cMain.getSharedPreferences(PREFERENCE_FILE, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(szKey, bValue);
			edit.commit();
		}
	}
	/**
	 * Returns false, not bDefault, when no MainActivity exists; isFirstTimeSignin then yields
	 * false and the first-launch prompt is skipped.
	 */
	private static boolean GetBoolean(String szKey, boolean bDefault)
	{
		boolean bValue = false;
		MainActivity cMain = MainActivity.GetActivity();
		if (cMain != null)
		{
			SharedPreferences prefs = cMain.getSharedPreferences(PREFERENCE_FILE, 0);
			bValue = prefs.getBoolean(szKey, bDefault);
		}
		return bValue;
	}
	
	private static void SaveSignedInBefore()
	{
		SaveBoolean(SIGNED_IN_FIELD, true);
	}
	private static boolean hasSignedInBefore()
	{
		return GetBoolean(SIGNED_IN_FIELD, false);
	}
    /**
     * Stores false because isFirstTimeSignin reads this key with a default of true.
     */
    private static void SaveFirstTimeSignInDone()
    {
        SaveBoolean(FIRST_SIGN_IN, false);
    }

    private static boolean isFirstTimeSignin()
    {
        return GetBoolean(FIRST_SIGN_IN, true);
    }

	/**
	 * Any status other than SUCCESS, and any exception, yields false.
	 */
	private static boolean IsGooglePlayServicesAvailable(Activity cMain)
	{
		boolean bResult = false;
		try {
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(cMain);
			if (result == com.google.android.gms.common.ConnectionResult.SUCCESS)
				bResult = true;
			else
				bResult = false;
		}
		catch (Exception e)
		{
			HLLog.e(TAG, "err:" + e.getMessage());
		}
		return bResult;
	}
	/**
	 * When Play services are unavailable s_GameHelper is left as it was (null on a first call),
	 * which turns the other methods into no-ops. Both session flags are reset only after setup
	 * succeeds; if setup throws, the helper is cleared.
	 */
	public static void Initialize(Activity cMain)
	{
		HLLog.d(TAG, "[Initialize]");
		if (IsGooglePlayServicesAvailable(cMain) == false)
		{
			return;
		}
		
		try 
		{
			s_GameHelper = new GameHelper(cMain, 9);
			s_GameHelper.setup(new GameCenterXBridgeListener());
            s_bLoginSuccess = false;
            s_bAutoLoadAchievements = false;
		}
		catch(Exception e)
		{
			HLLog.e(TAG, "Err: " + e.getMessage());
			s_GameHelper = null;
		}
	}

	/**
	 * Stops and drops the helper; Initialize must run again before any other call has an effect.
	 */
	public static void Release()
	{
		if (s_GameHelper != null)
		{
			s_GameHelper.onStop();
			s_GameHelper = null;
            s_bLoginSuccess = false;
		}
	}

	/**
	 * Takes one of three paths: a signed-in session is restarted with onStart; a player who signed
	 * in before gets a silent reconnect; otherwise, on API level 14 or later and only on the first
	 * launch, explicit sign-in begins. The first-launch flag is saved before the attempt, so a
	 * failed attempt is not retried on the next start.
	 */
	public static void onActivityStart(Activity cMain)
	{
		if (s_GameHelper != null)
        {
            // Cancels any achievement load still waiting from an earlier DisplayGPGSUI request.
            s_bAutoLoadAchievements = false;
            if (s_bLoginSuccess == true) {
                HLLog.d(TAG, "already login");
                try
                {
                    s_GameHelper.onStart(cMain);
                }
                catch(Exception e)
                {
                    HLLog.e(TAG, "Err: " + e.getMessage());
                    s_GameHelper = null;
                }
            } else if (hasSignedInBefore()) {
                HLLog.d(TAG, "trying to auto sign in");
                try {
                    s_GameHelper.reconnectClient();
                } catch (Exception e) {
                    HLLog.e("Unable to reconnectClient.\n" + e);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && isFirstTimeSignin()) {
                    if (cMain != null) {
                        HLLog.d("First time sign in GPS");
                        SaveFirstTimeSignInDone();
                        HLLog.e("TODO: ChartboostManager.SkipDisplayInterstitial()");
                        try {
                            s_GameHelper.beginUserInitiatedSignIn();
                        } catch (Exception e) {
                            HLLog.e("Unable to beginUserInitiatedSignIn().\n" + e);
                        }
                    }
                }
            }
        }
	}

	/**
	 * Only sessions that signed in are stopped; a helper that never connected is left alone.
	 */
	public static void onActivityStop()
	{
		if (s_GameHelper != null && s_bLoginSuccess == true)
		{
			try
			{
				s_GameHelper.onStop();
			}
			catch(Exception e)
			{
				HLLog.e("Err: " + e.getMessage());
				s_GameHelper = null;
			}
		}
	}
	
	/**
	 * Returns true whenever a helper existed at call time, even if forwarding threw and cleared
	 * it; false means nothing handled the result.
	 */
	public static boolean onActivityResult(int requestCode,int responseCode, Intent data)
	{
		if (s_GameHelper != null)
		{
			try 
			{
				s_GameHelper.onActivityResult(requestCode, responseCode, data);
			}
			catch(Exception e)
			{
				HLLog.e("Err: " + e.getMessage());
				s_GameHelper = null;
			}
			return true;
		}
		return false;
	}
	
	

	private static class GameCenterXBridgeListener implements GameHelper.GameHelperListener
	{
		/**
		 * Acts only while MainActivity exists: it records the sign-in, persists it for later
		 * silent reconnects, runs a deferred achievement load and opens the screen DisplayGPGSUI
		 * asked for before sign-in. Both screen flags are cleared on the achievement path, so only
		 * one screen opens.
		 */
		@Override
		public void onSignInSucceeded() 
		{
			MainActivity cMain = MainActivity.GetActivity();
			if (cMain != null)
			{
				HLLog.d(TAG, "signed in success");
				s_bLoginSuccess = true;
				//launch activity if necessary
				SaveSignedInBefore();
                if(s_bAutoLoadAchievements) {
                    s_bAutoLoadAchievements = false;
                    LoadAchievements();
                }
				if (s_FirstTimeSignInAchievement)
				{
					s_FirstTimeSignInAchievement = false;
					s_FirstTimeSignInLeaderboard = false;
					DisplayGPGSUI(true);
				}
				else if (s_FirstTimeSignInLeaderboard)
				{
					s_FirstTimeSignInLeaderboard = false;
					DisplayGPGSUI(false);
				}
			}
		}
		/**
		 * The deferred screen flags are left set, so a later successful sign-in still opens the
		 * requested screen.
		 */
		@Override
		public void onSignInFailed() 
		{
			HLLog.e(TAG, "sign in failed");
			s_bLoginSuccess = false;
		}
	}
	/**
	 * Fetches the player's achievements asynchronously without forcing a reload, then unlocks each
	 * one that is not yet unlocked but that native code reports as cleared; for example, a locked
	 * achievement the game marked cleared while signed out is unlocked on the next load.
	 */
	public static void LoadAchievements()
	{
		HLLog.d(TAG, "LoadAchievements");
		if (s_GameHelper != null)
		{
			try 
			{
				PendingResult<Achievements.LoadAchievementsResult> cResult = Games.Achievements.load(s_GameHelper.getApiClient(), false);
				cResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
				{
					@Override
					public void onResult(Achievements.LoadAchievementsResult cAchievements)
					{
						MainActivity cMain = MainActivity.GetActivity();
						if (cMain != null)
						{
							try 
							{
								AchievementBuffer aBuffer = cAchievements.getAchievements();
								Iterator<Achievement> aIterator = aBuffer.iterator();
								while (aIterator.hasNext())
								{
									Achievement ach = aIterator.next();
									// Already-unlocked entries are skipped, so only missing
									// unlocks are sent.
									if (ach.getState() != Achievement.STATE_UNLOCKED)
									{
										String szID = ach.getAchievementId();
										if (IsAchievementCleared(szID) == true)
										{
											HLLog.d("unlocking:" + szID);
											UnlockAchievement(szID);
										}
									}
								}
								// The buffer holds loaded data that must be released after
								// iteration.
								aBuffer.release();
							}
							catch (Exception e)
							{
								HLLog.e("err:" + e.getMessage());
							}
						}
					}
				});
			}
			catch (Exception e)
			{
				HLLog.e("err:" + e.getMessage());
			}
		}
	}
	/**
	 * Sent only while signed in; a call made while signed out is dropped, though LoadAchievements
	 * can send the unlock after a later sign-in.
	 */
	public static void UnlockAchievement(String achievementId){
		HLLog.d(TAG, "[UnlockAchievement] "+achievementId);
		if (s_GameHelper != null)
		{
			try 
			{
				if (s_GameHelper.isSignedIn())
					Games.Achievements.unlock(s_GameHelper.getApiClient(), achievementId);
			}
			catch(Exception e)
			{
				HLLog.e("Err: " + e.getMessage());
				s_GameHelper = null;
			}
		}
	}
	/**
	 * Adds increments to the achievement's progress; calls made while signed out are dropped.
	 */
	public static void IncrementAchievement(String achievementId, int increments){
		if (s_GameHelper != null)
		{
			try 
			{
				if (s_GameHelper.isSignedIn())
					Games.Achievements.increment(s_GameHelper.getApiClient(), achievementId, increments);
			}
			catch(Exception e)
			{
				HLLog.e("Err: " + e.getMessage());
				s_GameHelper = null;
			}
		}
	}
	
	/**
	 * Submits both values under one signed-in check; a failure is only logged and keeps the
	 * helper, unlike the achievement methods.
	 */
	public static void UpdateScore(int nCoin, int nAppeal)
	{
        HLLog.d(TAG, "[UpdateScore] coins:" + nCoin+" appeal:"+nAppeal);
		if (s_GameHelper != null && s_GameHelper.isSignedIn())
		{
            try {
                Games.Leaderboards.submitScore(s_GameHelper.getApiClient(), COIN_LEADERBOARD, nCoin);
                Games.Leaderboards.submitScore(s_GameHelper.getApiClient(), APPEAL_LEADERBOARD, nAppeal);
            }
            catch (Exception err)
            {
                HLLog.e("err: " + err);
            }
		}
	}

	/**
	 * Runs on the UI thread. When signed out it records which screen was requested (plus a
	 * deferred achievement load for achievements) and starts sign-in, so onSignInSucceeded opens
	 * that screen later. When signed in it opens the achievements screen after starting a sync, or
	 * the all-leaderboards screen, both with request code 4115.
	 */
	public static void DisplayGPGSUI(final boolean bAchievements)
	{
		if (s_GameHelper != null)
		{
			MainActivity cMain = MainActivity.GetActivity();
			if (cMain != null)
			{
				cMain.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Checked again because the Runnable runs later than the outer check.
							MainActivity cMain = MainActivity.GetActivity();
							if (cMain != null)
							{	
								HLLog.e("TODO: ChartboostManager.SkipDisplayInterstitial()");
								if (s_GameHelper.isSignedIn() == false)
								{
									if (bAchievements)
									{
										s_FirstTimeSignInAchievement = true;
										s_bAutoLoadAchievements = true;
									}
									else
										s_FirstTimeSignInLeaderboard = true;
									s_GameHelper.beginUserInitiatedSignIn();
								}
								else
								{
									if (bAchievements)
									{
										LoadAchievements();
										cMain.startActivityForResult(Games.Achievements.getAchievementsIntent(s_GameHelper.getApiClient()), 4115);
									}
									else
									{
										cMain.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(s_GameHelper.getApiClient()), 4115);
									}
								}
							}
						}
						catch (Exception e)
						{
							HLLog.e("Err: " + e.getMessage());
							s_GameHelper = null;
						}
					}
				});
			}
		}
	}
}
