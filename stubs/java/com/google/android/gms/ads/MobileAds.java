package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's set-up: there is nothing to set up here.
 */
public class MobileAds
{
	public static void initialize(Context cContext, String szAppId)
	{
	}
}
