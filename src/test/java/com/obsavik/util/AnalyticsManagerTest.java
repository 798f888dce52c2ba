/*
 * Checks that AnalyticsManager sends each event to Firebase Analytics with its one parameter, or
 * with no parameters at all when either the key or the value is null.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsavik.food.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest extends GameHarness
{
	@Test
	public void eventsCarryTheirOneParameterOrNoneWhenKeyOrValueIsNull()
	{
		// Cleared first because the recorded event list is static and outlives a test.
		FirebaseAnalytics.events.clear();
		AnalyticsManager.LogEventStatic("level_up", "level", "7");
		AnalyticsManager.LogEventStatic("shop", null, "7");
		AnalyticsManager.LogEventStatic("shop", "item", null);

		assertEquals(3, FirebaseAnalytics.events.size());
		FirebaseAnalytics.Event cEvent = FirebaseAnalytics.events.get(0);
		assertEquals("level_up", cEvent.name);
		assertEquals(1, cEvent.params.size());
		assertEquals("7", cEvent.params.getString("level"));
		// A null key or a null value drops the whole bundle, not just that entry.
		assertNull(FirebaseAnalytics.events.get(1).params);
		assertNull(FirebaseAnalytics.events.get(2).params);
	}
}
