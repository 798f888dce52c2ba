/*
 * Checks AdColonyManager's interstitial flow. The start fills the zone, and playing reports open,
 * reward, a new request that finds no fill, and close. Callbacks for an ad other than the held one
 * are ignored.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adcolony.sdk.AdColonyInterstitial;
import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdColonyManagerTest extends GameHarness
{
	@Test
	public void theStartFillsTheZoneAndPlayingOpensRewardsAndClosesTheAd() throws Exception
	{
		assertEquals(AdColonyManager.ZONE_ID, awaitNative("OnAdColonyRequestFilledNative").args.get(0));
		assertTrue(AdColonyManager.IsAdCachedStatic());

		// Reset so that the names compared below are only the ones caused by playing.
		NativeGame.reset();
		AdColonyManager.PlayAdStatic();
		awaitNative("OnAdColonyAdClosedNative");
		// After the close the manager asks for another ad and that request is not filled, so
		// nothing stays cached.
		assertEquals(Arrays.asList("OnAdColonyAdOpenNative", "OnAdColonyRewardNative", "OnAdColonyRequestNotFilledNative",
				"OnAdColonyAdClosedNative"), nativeNames());
		assertFalse(AdColonyManager.IsAdCachedStatic());
	}

	@Test
	public void callbacksForAnAdOtherThanTheHeldOneChangeNothing() throws Exception
	{
		awaitNative("OnAdColonyRequestFilledNative");
		// A second ad in the same zone with the same listener, used to send callbacks that do not
		// concern the held ad.
		AdColonyInterstitial cOther = new AdColonyInterstitial(AdColonyManager.ZONE_ID, AdColonyManager.sInterstialListener);
		// Reset before the stray callbacks, so any native call they posted would sit ahead of the
		// play's calls.
		NativeGame.reset();
		AdColonyManager.sInterstialListener.onOpened(cOther);
		AdColonyManager.sInterstialListener.onExpiring(cOther);
		AdColonyManager.sInterstialListener.onClosed(cOther);
		// Open, expiring and close naming cOther leave the held ad cached.
		assertTrue(AdColonyManager.IsAdCachedStatic());

		// the GL thread runs native calls in order: the held ad's play comes after any stray one
		AdColonyManager.PlayAdStatic();
		awaitNative("OnAdColonyAdClosedNative");
		assertEquals("OnAdColonyAdOpenNative", nativeNames().get(0));
	}
}
