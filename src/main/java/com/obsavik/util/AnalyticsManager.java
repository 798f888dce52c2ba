/*
 * Wraps FirebaseAnalytics. Initialize fetches the instance, and LogEvent sends an event named by
 * category, either with one string parameter key=value or with no parameters when key or value is
 * null. If Initialize has not run or has failed, the field stays null and LogEvent silently does
 * nothing.
 */
package com.obsavik.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsavik.food.MainActivity;

public class AnalyticsManager
{
	static AnalyticsManager	sInst = null;
	
	public static AnalyticsManager GetInstance()
	{
		if ( null == sInst )
		{
			sInst = new AnalyticsManager();
		}
		return sInst;
	}
	
	public static void InitializeStatic()
	{
		GetInstance().Initialize();
	}
	
	public static void LogEventStatic( String category, String key, String value )
	{
		GetInstance().LogEvent( category, key, value );
	}
	
	FirebaseAnalytics mFirebaseAnalytics;

	void Initialize()
	{
		try
		{
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance( MainActivity.GetActivity() );
		}
		catch ( Exception e )
		{
			HLLog.e( "Error init analyticsmanager: " + e.getLocalizedMessage() );
			e.printStackTrace();
		}
	}
	
	void LogEvent( String category, String key, String value )
	{
		try
		{
			if ( null != mFirebaseAnalytics )
			{
				if ( (null == key) || (null == value) )
				{
					mFirebaseAnalytics.logEvent( category, null );
				}
				else
				{
					Bundle bundle = new Bundle();
					bundle.putString( key, value );
							
					mFirebaseAnalytics.logEvent( category, bundle );
				}
			}
		}
		catch ( Exception e )
		{
			// Failures are logged together with all three inputs and are not rethrown.
			HLLog.e( "Error logevent: " + e.getLocalizedMessage() + ", category: " +  category + ":, key: " + key + ", value: " + value );
			e.printStackTrace();
		}
	}
	
}
