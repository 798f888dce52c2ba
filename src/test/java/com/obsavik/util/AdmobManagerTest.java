/*
 * Checks AdmobManager's eight interstitial slots: each loads an ad for its own unit id, showing a
 * loaded ad swaps in a fresh loaded one, and a slot whose ad is unloaded or null is loaded instead
 * of shown.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.InterstitialAd;
import com.obsavik.food.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobManagerTest extends GameHarness
{
	@Test
	public void everySlotLoadsAndAShownAdIsReplacedByAFreshLoadedOne()
	{
		assertEquals(8, AdmobManager.sInterstitialContexts.length);
		for (AdmobManager.InterstitialContext cSlot : AdmobManager.sInterstitialContexts) {
			// Each slot's ad uses the slot's own id as its ad unit.
			assertEquals(cSlot.id, cSlot.interstial.getAdUnitId());
			assertTrue(cSlot.interstial.isLoaded());
		}

		// Kept so the test can show that slot 3 holds a different object after the show.
		InterstitialAd cShown = AdmobManager.sInterstitialContexts[3].interstial;
		AdmobManager.DisplayInterstitialStatic(3);
		InterstitialAd cFresh = AdmobManager.sInterstitialContexts[3].interstial;
		assertNotSame(cShown, cFresh);
		assertTrue(cFresh.isLoaded());
		assertEquals(AdmobManager.sInterstitialContexts[3].id, cFresh.getAdUnitId());
	}

	@Test
	public void aSlotWithoutALoadedAdIsLoadedInsteadOfShown()
	{
		// An ad created here and never loaded; displaying slot 5 loads this same object in place
		// rather than replacing it.
		InterstitialAd cUnloaded = new InterstitialAd(activity);
		AdmobManager.sInterstitialContexts[5].interstial = cUnloaded;
		AdmobManager.DisplayInterstitialStatic(5);
		assertSame(cUnloaded, AdmobManager.sInterstitialContexts[5].interstial);
		assertTrue(cUnloaded.isLoaded());

		// A null slot gets a new ad that is loaded, rather than a failure.
		AdmobManager.sInterstitialContexts[6].interstial = null;
		AdmobManager.DisplayInterstitialStatic(6);
		assertTrue(AdmobManager.sInterstitialContexts[6].interstial.isLoaded());
	}
}
