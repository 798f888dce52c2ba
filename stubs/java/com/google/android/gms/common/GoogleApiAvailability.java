package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services availability check: services are always available here.
 */
public class GoogleApiAvailability
{
	private static final GoogleApiAvailability s_cInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return s_cInstance;
	}

	public int isGooglePlayServicesAvailable(Context cContext)
	{
		return ConnectionResult.SUCCESS;
	}
}
