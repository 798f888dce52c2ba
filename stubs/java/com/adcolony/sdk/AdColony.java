package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the AdColony ad network: a request fills for a zone given to configure, and is not
 * filled for any other.
 */
public class AdColony
{
	private static final Set<String> s_cZones = new HashSet<String>();
	static volatile AdColonyRewardListener s_cRewardListener = null;

	public static boolean configure(Activity cActivity, String szAppId, String... aZoneIds)
	{
		s_cZones.addAll(Arrays.asList(aZoneIds));
		return true;
	}

	public static boolean setRewardListener(AdColonyRewardListener cListener)
	{
		s_cRewardListener = cListener;
		return true;
	}

	public static boolean requestInterstitial(String szZoneId, AdColonyInterstitialListener cListener)
	{
		if (s_cZones.contains(szZoneId)) {
			cListener.onRequestFilled(new AdColonyInterstitial(szZoneId, cListener));
		} else {
			cListener.onRequestNotFilled(new AdColonyZone(szZoneId));
		}
		return true;
	}
}
