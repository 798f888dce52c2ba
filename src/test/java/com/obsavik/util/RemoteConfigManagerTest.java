/*
 * Checks RemoteConfigManager against FirebaseRemoteConfig's static serverValues and failFetch,
 * reading each fetch outcome from the OnRemoteConfigValuesFetchedNative callback. That static
 * server state is cleared after each test so values do not carry into later tests.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest extends GameHarness
{
	@After
	public void resetTheConfigServer()
	{
		FirebaseRemoteConfig.serverValues.clear();
		FirebaseRemoteConfig.failFetch = false;
	}

	/** FetchValuesStatic as the game calls it; the result reaches native on the GL thread. */
	private Object fetch() throws InterruptedException
	{
		// Resetting first makes the awaited callback this fetch's rather than an earlier one's;
		// idling the main looper lets the fetch's completion run.
		NativeGame.reset();
		RemoteConfigManager.FetchValuesStatic();
		shadowOf(Looper.getMainLooper()).idle();
		return awaitNative("OnRemoteConfigValuesFetchedNative").args.get(0);
	}

	@Test
	public void fetchedValuesAreActivatedOverTheDefaultsAndReported() throws Exception
	{
		// res/xml/remote_config_values.xml holds no entries
		assertEquals(0, RemoteConfigManager.GetValueStatic("rc_coin_bonus"));
		FirebaseRemoteConfig.serverValues.put("rc_coin_bonus", "25");
		assertEquals(true, fetch());
		assertEquals(25, RemoteConfigManager.GetValueStatic("rc_coin_bonus"));
		// A key that was neither fetched nor given a default reads as 0.
		assertEquals(0, RemoteConfigManager.GetValueStatic("rc_absent"));
	}

	@Test
	public void aFailedFetchIsReportedAndKeepsTheActiveValues() throws Exception
	{
		FirebaseRemoteConfig.serverValues.put("rc_gems", "3");
		fetch();
		// After a failed fetch, the earlier activated 3 stays active rather than the 9 now on the
		// server.
		FirebaseRemoteConfig.serverValues.put("rc_gems", "9");
		FirebaseRemoteConfig.failFetch = true;
		assertEquals(false, fetch());
		assertEquals(3, RemoteConfigManager.GetValueStatic("rc_gems"));
	}
}
