package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request.
 */
public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
