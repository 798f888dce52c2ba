/*
 * Manages one AdMob interstitial per named placement; the position of a placement in
 * sInterstitialContexts is the index that callers pass in. Initialize starts the SDK and requests
 * every placement. RequestInterstitial creates the ad object lazily and attaches a listener that
 * drops it on close, failed load or leaving the app. A close also starts a reload.
 * DisplayInterstitial shows a loaded ad on the UI thread and otherwise requests one, so that a
 * later call can show it.
 */
package com.obsavik.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.obsavik.food.MainActivity;

public class AdmobManager
{
	static class InterstitialContext
	{
		public final String	name;
		public final String id;

		/**
		 * Null until requested, and reset to null by the listener so that the next request builds
		 * a fresh object.
		 */
		InterstitialAd interstial = null;
		
        public InterstitialContext( String name_, String id_ )
        {
        	name = name_;
        	id = id_;
        }
	}

	/**
	 * Array order fixes the indices: 0 is "after_level_up" and 7 is "triggered_found_ad". Any
	 * index outside 0..7 throws ArrayIndexOutOfBoundsException, which is not caught in
	 * DisplayInterstitial.
	 */
	static InterstitialContext[] sInterstitialContexts =
	{
		new InterstitialContext( "after_level_up", "YOUR_ADMOB_AD_UNIT_ID_AFTER_LEVEL_UP" ),
		new InterstitialContext( "after_boat", "YOUR_ADMOB_AD_UNIT_ID_AFTER_BOAT" ),
		new InterstitialContext( "after_foodfair", "YOUR_ADMOB_AD_UNIT_ID_AFTER_FOODFAIR" ),
		new InterstitialContext( "after_fever", "YOUR_ADMOB_AD_UNIT_ID_AFTER_FEVER" ),
		new InterstitialContext( "after_visit", "YOUR_ADMOB_AD_UNIT_ID_AFTER_VISIT" ),
		new InterstitialContext( "after_camera", "YOUR_ADMOB_AD_UNIT_ID_AFTER_CAMERA" ),
		new InterstitialContext( "after_reward", "YOUR_ADMOB_AD_UNIT_ID_AFTER_REWARD" ),		
		new InterstitialContext( "triggered_found_ad", "YOUR_ADMOB_AD_UNIT_ID_TRIGGERED_FOUND_AD" ),
	};
	
	static AdmobManager		sInst = null;
	
	public static AdmobManager GetInstance()
	{
		if ( null == sInst )
		{
			sInst = new AdmobManager();
		}
		return sInst;
	}
	
	public static void InitializeStatic()
	{
		GetInstance().Initialize();
	}
	
	public static void DisplayInterstitialStatic( int nAdIndex )
	{
		GetInstance().DisplayInterstitial( nAdIndex );
	}
	
	void Initialize()
	{
		try
		{			
			// Initialize the Mobile Ads SDK.
			MobileAds.initialize( MainActivity.GetActivity(), "YOUR_ADMOB_APP_ID" );
			
			// Requests all eight placements; an exception thrown partway stops the loop, and later
			// placements stay unrequested until they are displayed.
			for ( int nAdIndex = 0, nAdNum = sInterstitialContexts.length; nAdNum > nAdIndex; ++nAdIndex )
			{
				RequestInterstitial( nAdIndex );
			}			
		}
		catch ( Exception e )
		{
			HLLog.e( "Failed to init admobmanager: " + e.getLocalizedMessage() );
			e.printStackTrace();
		}			
	}
	
	void RequestInterstitial( final int nAdIndex )
	{
		final InterstitialContext ic = sInterstitialContexts[nAdIndex];
		
		// An existing object is kept, so a repeated request only calls loadAd on it again.
		if ( null == ic.interstial )
		{
			ic.interstial = new InterstitialAd( MainActivity.GetActivity() );
			ic.interstial.setAdUnitId( sInterstitialContexts[ nAdIndex ].id );		
			
			ic.interstial.setAdListener( new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					super.onAdClosed();
					
					// Clearing the object first makes the recursive call build a new
					// InterstitialAd and listener.
					ic.interstial = null;
					
					// Reload....
					RequestInterstitial( nAdIndex );	
				}	
				
				@Override
				public void onAdFailedToLoad( int errorCode )
				{
					super.onAdFailedToLoad( errorCode );					
					// No retry here; the next DisplayInterstitial for this index creates a new
					// object and loads it.
					ic.interstial = null;
				}	
				
				@Override
				public void onAdLeftApplication()
				{
					super.onAdLeftApplication();					
					ic.interstial = null;
				}	
				
				@Override
				public void onAdOpened()
				{				
					super.onAdOpened();					
				}	
				
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();					
				}
			} );
		}
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		ic.interstial.loadAd( adRequest );
	}

	void DisplayInterstitial( final int nAdIndex )
	{
		MainActivity.GetActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				InterstitialAd ad = sInterstitialContexts[ nAdIndex ].interstial;
		
				// When the ad is missing or not yet loaded, nothing is shown for this call; the
				// call only starts a load.
				if ( ( null != ad ) && ad.isLoaded() )
				{
					ad.show();
				}
				else
				{
					RequestInterstitial( nAdIndex );
				}				
			}
		});
	}
	
}
