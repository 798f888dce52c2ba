/*
 * Bridges Facebook login and app-event logging to native game code. initialise sets up the SDK,
 * the event logger and the login callback, then logs out, so IsLoggedIn stays false until a new
 * Login succeeds. The login result returns through onActivityResult, which must be forwarded to
 * callbackManager. The callback maps the result to an ErrorCodes value and posts it to native code
 * on the GL thread. initialise must run before LogEvent or onActivityResult, because logger and
 * callbackManager start as null.
 */
package com.obsavik.util;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.obsavik.food.MainActivity;

import java.util.Arrays;

public class FacebookManager
{
    static CallbackManager  callbackManager = null;
    static AppEventsLogger  logger = null;	
    
    public static void initialise()
    {
        MainActivity mainAct = MainActivity.GetActivity();
        // Without an activity nothing is set up, so logger and callbackManager stay null.
        if ( null != mainAct )
        {
        	FacebookSdk.sdkInitialize( mainAct.getApplicationContext() );
        	AppEventsLogger.activateApp( mainAct.getApplication() );

 		    logger = AppEventsLogger.newLogger( mainAct );
        	
            callbackManager = CallbackManager.Factory.create();
            
        	LoginManager.getInstance().registerCallback(callbackManager,
        			new FacebookCallback<LoginResult>() {
        		public void onSuccess( LoginResult result )
        		{
        			HLLog.d("FacebookManager: onSuccess");
        			
        			FacebookManager.performLoginCallback(ErrorCodes.OK);
        		}

        		public void onCancel()
        		{
        			HLLog.d("FacebookManager: onCancel");
        			
        			FacebookManager.performLoginCallback(ErrorCodes.FACEBOOK_LOGIN_CANCELLED);
        		}

        		public void onError( FacebookException error )
        		{
					HLLog.e("FacebookManager login error occurred:" + error.getMessage() );	
        			FacebookManager.performLoginCallback(ErrorCodes.FACEBOOK_LOGIN_FAILED);
        		}
        	});

            // Clears any token left from an earlier session right after the callback is
            // registered.
            LoginManager.getInstance().logOut();
        }

    }    
    
	public static void Login()
	{
		LoginManager.getInstance().logInWithReadPermissions( MainActivity.GetActivity(), Arrays.asList( "public_profile" ) );
	}

    public static void Logout()
    {
    	LoginManager.getInstance().logOut();
    }
    
    public static boolean IsLoggedIn()
    {
    	return ( null != AccessToken.getCurrentAccessToken() );
    }
    
    /**
     * getCurrentAccessToken returns null when no one is logged in, which makes this throw; callers
     * should check IsLoggedIn first.
     */
    public static String GetTokenString()
    {
    	return AccessToken.getCurrentAccessToken().getToken();
    }
    
    public static String GetUserID()
    {
    	return AccessToken.getCurrentAccessToken().getUserId();
    }
	
    public static void LogEvent( String szEvent, String szValue )
    {
    	// Map the game's tutorial event onto Facebook's standard event name
    	if ( 0 == szEvent.compareTo( "FB_TUTORIAL_EVENT_STRING" ) )
    	{
    		szEvent = "fb_mobile_tutorial_completion";
    	}
    	
    	if ( null == szValue )
    	{
    		logger.logEvent( szEvent );
    	}
    	else
		{
			Bundle params = new Bundle();
			// The value is always sent under the parameter key "value".
			params.putString( "value", szValue );
			
			logger.logEvent( szEvent, params );
		}
    }

    public static void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	callbackManager.onActivityResult( requestCode, resultCode, data );
    }
    
	private static void performLoginCallback( final int nErrorCode )
	{
		// The SDK callbacks arrive off the GL thread, so the native handler is posted to that
		// thread.
		MainActivity.runOnGLThread( new Runnable() {
			@Override
			public void run()
			{
				FacebookManager.performLoginCallbackNative( nErrorCode );
			}
		});
    }

	/**
	 * Native side receives one of OK, FACEBOOK_LOGIN_CANCELLED or FACEBOOK_LOGIN_FAILED.
	 */
	private static native void performLoginCallbackNative( int nErrorCode );
    
}
