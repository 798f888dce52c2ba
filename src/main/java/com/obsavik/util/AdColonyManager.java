/*
 * Caches at most one AdColony interstitial for a single zone and reports its life cycle to native
 * code through NativeMain. InitializeStatic configures the SDK, creates each listener once, sets
 * sDidInit and then asks for the first ad. The interstitial listener keeps the ad it is given in
 * sAd and clears sAd when the ad is not filled, closed or expiring. RequestAd and PlayAd post
 * their work to the UI thread and do nothing until initialization has completed, so
 * InitializeStatic must run first.
 */
package com.obsavik.util;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.obsavik.food.MainActivity;

public class AdColonyManager
{
	static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
	
	static AdColonyManager		sInst 						= null;
	static AdColonyRewardListener		sRewardListener			= null;
	static AdColonyInterstitialListener sInterstialListener		= null;
	
	/**
	 * The single ready ad, or null; every read and write goes through the listener callbacks,
	 * IsAdCached and PlayAd.
	 */
	static AdColonyInterstitial	sAd					= null;
	
	/**
	 * Set only after configure and listener setup succeed, so if configure throws this stays false
	 * and both RequestAd and PlayAd become no-ops.
	 */
	static boolean				sDidInit			= false;

	public static AdColonyManager GetInstance()
	{
		if ( null == sInst )
		{
			sInst = new AdColonyManager();
		}
		return sInst;
	}
	
	public static void InitializeStatic()
	{
		try {
			MainActivity activity = MainActivity.GetActivity();
			AdColony.configure( activity, APP_ID, ZONE_ID );
            
            // Calling InitializeStatic again reuses the existing listener, although configure runs
            // on every call.
            if ( null == sInterstialListener )
            {
				sInterstialListener = new AdColonyInterstitialListener() {
					// Ad passed in is available, keep it for later playback.
					public void onRequestFilled( AdColonyInterstitial ad )
					{
						sAd = ad;
						NativeMain.OnAdColonyRequestFilled( ad.getZoneID() );
					}

					// Ad request was not filled
					public void onRequestNotFilled( AdColonyZone zone )
					{
						sAd = null;
						NativeMain.OnAdColonyRequestNotFilled( zone.getZoneID() );
					}

					// Ad opened, reset UI to reflect state change
					public void onOpened( AdColonyInterstitial ad )
					{
						// Identity check: callbacks for an ad that is no longer held in sAd are
						// ignored.
						if ( sAd == ad )
						{
							NativeMain.OnAdColonyAdOpen();
						}
					}

					// Ad closed, reset UI to reflect state change
					public void onClosed( AdColonyInterstitial ad )
					{
						if ( sAd == ad )
						{
							sAd = null;
							// Reporting "not filled" after a close tells native code that no ad is
							// cached any more, before it learns that the ad closed.
							NativeMain.OnAdColonyRequestNotFilled( ad.getZoneID() );
							NativeMain.OnAdColonyAdClosed();
						}
					}
					
					public void onExpiring( AdColonyInterstitial ad )
					{
						if ( sAd == ad )
						{
							sAd = null;
							NativeMain.OnAdColonyRequestNotFilled( ad.getZoneID() );
						}
					}
				};
            }
            
            // The reward listener is handed to the SDK only when it is first created.
            if ( null == sRewardListener )
            {
				sRewardListener = new AdColonyRewardListener() {
					public void onReward( AdColonyReward adColonyReward )
					{
						NativeMain.OnAdColonyReward();
					}
				};
				
				AdColony.setRewardListener( sRewardListener );
            }
			
			sDidInit = true;
			
			// Runs after sDidInit is set, because RequestAd checks that flag and would otherwise
			// skip the request.
			RequestAdStatic();
			
		} catch (Exception e) {
			HLLog.e("Error initializing adcolony: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	public static boolean IsAdCachedStatic()
	{
		return GetInstance().IsAdCached();
	}

	public static void RequestAdStatic()
	{
		GetInstance().RequestAd();
	}
	
	public static void PlayAdStatic() 
	{
		GetInstance().PlayAd();
	}
	
	boolean IsAdCached()
	{
		return sDidInit && (null != sAd);
    }
	
	void RequestAd()
	{
		MainActivity.GetActivity().runOnUiThread( new Runnable() {
			public void run()
			{	
				// Checked when the runnable runs on the UI thread, not when it is posted.
				if ( sDidInit )
				{
					AdColony.requestInterstitial( ZONE_ID, sInterstialListener );
				}
			}
		} );
	}
	
	void PlayAd()
	{		
		MainActivity.GetActivity().runOnUiThread( new Runnable() {
			public void run()
			{	
				// Re-checked on the UI thread so that an ad cleared in the meantime by a close or
				// expiry is not shown.
				if ( IsAdCached() )
				{
					sAd.show();
				}
			}
		} );
	}
}
