/*
 * Hosts the game in one activity whose GL surface view and renderer run the native game loop, and
 * passes lifecycle, battery, key, touch and activity-result events on to NativeMain and the helper
 * managers. onCreate fills the static activity, view and renderer fields that the static getters,
 * runOnGLThread, CheckDimensions and the renderer read later, often from the GL thread, and
 * onDestroy sets them back to null. onResume clears the paused flag and onPause and onStop set it,
 * and the renderer checks that flag before drawing each frame. A battery receiver keeps a
 * low-battery flag that turns the back key into closing the activity and makes the renderer show a
 * warning instead of drawing. Screen size always reaches native code with the longer side as
 * width.
 */
package com.obsavik.food;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.littleDog.LittleDog;
import com.obsavik.util.AdColonyManager;
import com.obsavik.util.AdmobManager;
import com.obsavik.util.AnalyticsManager;
import com.obsavik.util.FacebookManager;
import com.obsavik.util.FontManager;
import com.obsavik.util.GameCenterManager;
import com.obsavik.util.HLLog;
import com.obsavik.util.IAPManager;
import com.obsavik.util.NativeMain;
import com.obsavik.util.NotificationsManager;
import com.obsavik.util.PhotoManager;
import com.obsavik.util.RemoteConfigManager;
import com.obsavik.util.SoundManager;
import com.obsavik.util.TextInputManager;

import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//**********************************************************************
//**********************************************************************
public class MainActivity extends Activity {
    //**********************************************************************
    static { // include libraries
    	// Runs once when the class is initialised, so the library is loaded before onCreate or the
    	// renderer runs.
    	System.loadLibrary("native-lib");
    }
    /**
     * Starts true, so the renderer draws nothing until onResume clears it; onPause and onStop both
     * set it again.
     */
    private static boolean s_bIsPaused = true;
    /**
     * Written by the battery receiver on the main thread, and read by the renderer on the GL
     * thread each frame and by the back-key handler.
     */
    private static boolean s_bIsLowBattery = false;
    /**
     * Set true by onDestroy, SkipRendering and a back press on low battery, and set false again by
     * onCreate, onStart and onResume.
     */
    private static boolean	s_bSkipAnythingRenderRelated = false;
    /**
     * Not static, so each activity instance has its own receiver; onDestroy unregisters it and
     * then sets the field to null.
     */
    private BroadcastReceiver m_BatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level extra reads as 0, which with no charging status counts as low
            // battery.
            int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            
            boolean bIsCharging = false;
            int nStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so a device that reports full is never marked low
            // whatever its level.
            if( nStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                nStatus == BatteryManager.BATTERY_STATUS_FULL ) {
                bIsCharging = true;
            }
            
            HLLog.d("battery level:" + nLevel + " ischarging:" + ( bIsCharging ? "true" : "false" ) );
            
            // The raw level extra is compared without dividing by EXTRA_SCALE: level 9 unplugged
            // sets the flag, while level 10, or any level while charging, clears it.
            if( 10 > nLevel && bIsCharging == false ) {
                s_bIsLowBattery = true;
            } else {
                s_bIsLowBattery = false;
            }
        }
    };
    
    /**
     * Null before onCreate and after onDestroy; every static helper below that uses it checks for
     * null first.
     */
    private static MainActivity s_cActivity = null;
    
    // a class to implement openglview core
    static OpenGLRenderer s_cRenderer = null;
    // a singleton view
    static GLSurfaceView s_cView = null;
    
    // other variables
    private static boolean s_bIsActive = false;    
       
    //**********************************************************************
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
    //**********************************************************************
    	HLLog.d( "MainActivity.onCreate" );
        super.onCreate(savedInstanceState); // just do the same thing as parent
        LittleDog.onCreate(this);
        // let's remember the Main activity
        s_cActivity = this;
        
        // lets register battery life
        if (m_BatInfoReceiver != null) {
            // Battery-changed is a sticky broadcast, so the receiver gets the current state right
            // after registering and then each later change.
            registerReceiver(m_BatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        
        // SDK initializations
        GameCenterManager.Initialize(this);
        FacebookManager.initialise();
        
        // Must come before anything loads assets, because AssetsManager returns null until it
        // holds an activity.
        AssetsManager.InitAssets(this);
        FontManager.Initialize(this);
        SoundManager.Initialize(this);

        // From KitKat on, the immersive flags are applied now, and each change of system bar
        // visibility logs the decor height and sends the screen size to native code again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(getSystemUiVisibility());
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    int h = decorView.getHeight();
                    HLLog.v( "Current height: " + h );
                    CheckDimensions();
                }
            });
        }
        Context cContext = getApplicationContext();
        // create a view and a renderer
        s_cView = new GLSurfaceView( cContext );
        // we define the expected context
        s_cView.setEGLContextClientVersion( 2 );
        // Requests 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil; the renderer turns on depth testing against this buffer.
        s_cView.setEGLConfigChooser( 8, 8, 8, 8, 16, 0 );
        // The context version and config chooser are set before setRenderer below, which starts
        // the GL thread; GLSurfaceView does not accept them after that.
        s_cRenderer = new OpenGLRenderer();
        // now we set renderer in order to start running a thread with rendering
        s_cView.setRenderer(s_cRenderer);
        // and now we replace content view with GLSurfaceView
        setContentView(s_cView);
        
        s_bSkipAnythingRenderRelated = false;

        // new fullscreen mode API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Only dims the system bars on the view; on KitKat and up the decor view already
            // carries the fuller immersive flags set above.
            s_cView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        IAPManager.initIapXBridge(this);
        
        AdColonyManager.InitializeStatic();
        AdmobManager.InitializeStatic();
        RemoteConfigManager.InitializeStatic();
        AnalyticsManager.InitializeStatic();

        // Sends the screen size before NativeMain.Initialize; the renderer sends it again when the
        // surface is created and each time it changes.
        CheckDimensions();
        
        NativeMain.Initialize();
    }// end of onCreate() function
    

    //**********************************************************************
    public static int getSystemUiVisibility() {
    //**********************************************************************
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive sticky full screen: both system bars are hidden, content is laid out
                // behind them, and a swipe shows the bars only for a moment.
                return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
                // Before KitKat only the low-profile mode, which dims the bars, is used.
                return View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }// end of getSystemUiVisibility function

    
    //**********************************************************************
    public static MainActivity GetActivity()
    //**********************************************************************
    {
    	// Null before onCreate and after onDestroy, so callers must check the result.
    	return s_cActivity;
    }// end of GetActivity function
    
    //**********************************************************************
    public static OpenGLRenderer GetRenderer()
    //**********************************************************************
    {
    	return s_cRenderer;
    }// end of GetRenderer function
    
    //**********************************************************************
    public static boolean IsAppPaused()
    //**********************************************************************
    {
    	// Read by the renderer on the GL thread at the start of every frame.
    	return s_bIsPaused;  
    }// end of IsAppPaused function
    //**********************************************************************
    public static boolean IsLowBattery()
    //**********************************************************************
    {
        return s_bIsLowBattery;
    }// end of IsLowBattery function
    
    //**********************************************************************
    public static boolean IsActive()
    //**********************************************************************
    {
        // True only between onResume and the next onPause.
        return s_bIsActive;
    }// end of IsActive function
    
    //**********************************************************************
    public static void runOnGLThread( Runnable func )
    //**********************************************************************
    {
    	// Queues func to run on the GL thread between frames; with no view the request is dropped,
    	// not kept for later.
    	if( s_cView != null ) {
    		s_cView.queueEvent( func );
    	}
	}// end of runOnGLThread function
    
    //**********************************************************************
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    //**********************************************************************
        super.onWindowFocusChanged(hasFocus);
        // Setting the flags again on each gain of focus restores full screen after anything that
        // brought the system bars back.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
    		getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        }
    }// end of onWindowFocusChanged function
    
    //**********************************************************************
    public static void CheckDimensions( )
    //**********************************************************************
    {
        // Called from the GL thread, the visibility listener and onCreate; with no activity it
        // does nothing.
        if( s_cActivity == null ) {
            return;
        }
        
        DisplayMetrics cDisplayMetrics = new DisplayMetrics();
        if( cDisplayMetrics != null ) {

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // getRealMetrics gives the whole display including the system bar areas; older
                // versions fall back to getMetrics, which may leave out the navigation bar.
                s_cActivity.getWindowManager().getDefaultDisplay().getRealMetrics( cDisplayMetrics );
            } else {
                s_cActivity.getWindowManager().getDefaultDisplay().getMetrics(cDisplayMetrics);
            }
            
            // always report the landscape resolution
            if( cDisplayMetrics.widthPixels > cDisplayMetrics.heightPixels ) {
                HLLog.d( "[CheckDimension] w:" + cDisplayMetrics.widthPixels + " h:" + cDisplayMetrics.heightPixels );
                NativeMain.SetScreenResolution( cDisplayMetrics.widthPixels, cDisplayMetrics.heightPixels );
            } else {
                HLLog.d( "[CheckDimension] w:" + cDisplayMetrics.heightPixels + " h:" + cDisplayMetrics.widthPixels );
                // Portrait readings are swapped, so a 1080x1920 reading is sent as 1920x1080; when
                // both sides are equal the swap changes nothing.
                NativeMain.SetScreenResolution(cDisplayMetrics.heightPixels, cDisplayMetrics.widthPixels);
            }
        }
        
    }// end of CheckDimensions function

    //**********************************************************************
    @Override
    protected void onStart() {
    //**********************************************************************
    	HLLog.d( "MainActivity.onStart" );
        super.onStart();

        // start game center manager
        GameCenterManager.onActivityStart( this );
        // Clears the skip flag in case an earlier SkipRendering set it.
        s_bSkipAnythingRenderRelated = false;

    } // end of onStart() function
    
    //**********************************************************************
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onResume() {
    //**********************************************************************
        HLLog.d( "MainActivity.onResume" );
        super.onResume(); // call parent first
        
        LittleDog.onResume(this);

        SoundManager.OnResumeApp();
        // Clears notifications through NotificationsManager each time the activity comes back to
        // the front.
        NotificationsManager.ClearAllNotification();
        
        // let's notify native code
        NativeMain.OnResume();
        
        // Native code is told first, then the paused flag is cleared, and only then is the GL
        // thread resumed, so the first frame after resume is not skipped.
        s_bIsPaused = false;
        if( s_cView != null ) {
            s_cView.onResume();
        }
        // new fullscreen mode API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            s_cView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        s_bSkipAnythingRenderRelated	=	false;
        s_bIsActive = true;
    }// end of onResume function
    
    //**********************************************************************
    protected void onPause() {
    //**********************************************************************
    	HLLog.d( "MainActivity.onPause" );
    	super.onPause();
    	
    	// now let's stop sound system
    	SoundManager.OnPauseApp();
    	
    	// Set before the GL thread is paused, so any frame that starts after this point returns at
    	// once without rendering.
    	s_bIsPaused = true;
    	// first pause surface rendering
    	if( s_cView != null ) {
    		// GLSurfaceView.onPause stops the render thread and may release the GL context, in
    		// which case onSurfaceCreated runs again after resume.
    		s_cView.onPause();
    	}
        s_bIsActive = false;
    }// end of onPause function
    
    //**********************************************************************
    protected void onStop() {
    //**********************************************************************
    	HLLog.d( "MainActivity.onStop" );
    	
    	super.onStop();

        // stop game center manager
        GameCenterManager.onActivityStop();
    	
        // let native know
    	NativeMain.OnPause();
    	
    	// Native code is paused here in onStop while onResume resumes it, so between onPause and
    	// onStop native code is still running; the flag was already set by onPause.
    	s_bIsPaused = true;
    }// end of onStop function
    
    @Override
    //**********************************************************************
    protected void onDestroy() {
    //**********************************************************************
        HLLog.d( "MainActivity.onDestroy" );
        // Set before anything is released.
        s_bSkipAnythingRenderRelated    =   true;
        
        if (m_BatInfoReceiver != null) {
           // The field is nulled after unregistering, and the check above skips the call when it
           // is already null.
           unregisterReceiver(m_BatInfoReceiver);
           m_BatInfoReceiver = null;
        }

        // Native code and the managers are released while s_cActivity is still set; the statics
        // are cleared only after that.
        GameCenterManager.Release();        
        NativeMain.Release();
        SoundManager.Release();
        IAPManager.Release();

        TextInputManager.onDestroy();
        
        // With these cleared, the static helpers return defaults or do nothing until the next
        // activity's onCreate fills them again.
        s_cActivity = null;
        s_cRenderer = null;
        s_cView     = null;

    	super.onDestroy();
    }// end of onDestroy function


    //**********************************************************************
    public void onConfigurationChanged(Configuration newConfig) {
    //**********************************************************************
        super.onConfigurationChanged(newConfig);
    }// end of onConfigurationChanged function
    
    //**********************************************************************
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	//**********************************************************************
    	boolean bProcessed = true;
        // Back on low battery closes the activity; otherwise native code handles it and true is
        // returned, so the system never finishes the activity for the back key by itself.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if( IsLowBattery() ) {
                s_bSkipAnythingRenderRelated    =   true;
                finish();
            } else {
                NativeMain.OnBackPressed();
            }
        }else {
    		// Every other key gets default handling, and its result is returned.
    		bProcessed = super.onKeyDown( keyCode, event );
    	}
		return bProcessed;	
	}// end of onKeyDown function
    
    //**********************************************************************
    public boolean onTouchEvent( MotionEvent ev )
    //**********************************************************************
    {
    	// Every touch event is reported as handled, including action types that no case below
    	// matches.
    	boolean bResult = true; 
 
    	// getActionMasked strips the pointer-index bits, so that a second finger's down and up
    	// events fall into the cases below.
    	switch( ev.getActionMasked() ) {
    		case MotionEvent.ACTION_DOWN:
    		case MotionEvent.ACTION_POINTER_DOWN:
    			{
    				// The touch ID is the pointer's ID, which stays the same while other fingers go
    				// down and up; move reports every pointer in the event.
    				final int nActionIndex = ev.getActionIndex();
    				final float fX = ev.getX(nActionIndex);
    				final float fY = ev.getY(nActionIndex);
    				NativeMain.OnTouchBegin( ev.getPointerId(nActionIndex), fX, fY );
    			}
    			break;
    		case MotionEvent.ACTION_MOVE:
    			{
    				final int nCount = ev.getPointerCount();
    				for( int i = 0; i < nCount; i++ ) {
	    				final float fX = ev.getX(i);
	    				final float fY = ev.getY(i);
	     				NativeMain.OnTouchMove( ev.getPointerId(i), fX, fY );
    				}
    			}
    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_POINTER_UP:
    			{
    				// For up events the action index is the finger that lifted; its ID ends here,
    				// while the other fingers keep theirs.
    				final int nActionIndex = ev.getActionIndex();
    				final float fX = ev.getX(nActionIndex);
    				final float fY = ev.getY(nActionIndex);
    				NativeMain.OnTouchEnd( ev.getPointerId(nActionIndex), fX, fY );
    			}
    			break;
    		case MotionEvent.ACTION_CANCEL:
    			// Cancel gives native code no pointer ID or position.
    			NativeMain.OnTouchCancel( );
    			break;
    	}
    	 
    	return bResult;

    }// end of onTouchEvent function
    
    //**********************************************************************
    static void DisplayDialog( String szTitle, String szMsg )
	//**********************************************************************
    {
    	// Posts to the UI thread because the renderer calls this from the GL thread; the activity
    	// is checked again inside the Runnable since it may be destroyed before the Runnable runs.
    	if( s_cActivity != null ) {
    		s_cActivity.runOnUiThread( new Runnable() {
    		    public void run() {
    		    	if( s_cActivity == null ) {
    		    		return;
    		    	}
    		    	// Shows szMsg as a long toast on the application context.
    		    	Toast.makeText(s_cActivity.getApplicationContext(), szMsg, Toast.LENGTH_LONG).show();
    		    }
    		});
    	}
    }// end of DisplayDialog function
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to GameCenterManager first; code 10000 then goes only to IAPManager,
        // and any other code goes to the last manager below, with 4116 also going to PhotoManager
        // before it.
        GameCenterManager.onActivityResult( requestCode, resultCode, data );
        if (requestCode == 10000 ) { // in-app purchase request
            IAPManager.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == 4116) { // photo request
                PhotoManager.onActivityResult(requestCode, resultCode, data);
            }
            FacebookManager.onActivityResult(requestCode, resultCode, data);
        }
    }// end of onActivityResult function
    
    //**********************************************************************
    public static GLSurfaceView GetView() 
    //**********************************************************************
    {
    	return s_cView;
    }// end of GetView function

    //**********************************************************************
    public static String GetAppVersionString()
    //**********************************************************************
    {
    	// Returns "1.0.0" with no activity or when the package lookup throws; otherwise
    	// versionName N and versionCode C give "N(C)".
    	if( s_cActivity == null ) {
    		return "1.0.0";
    	}
    	String szVersion = "1.0.0";
    	try {
    	    PackageInfo pInfo = s_cActivity.getPackageManager().getPackageInfo(s_cActivity.getPackageName(), 0);
    	    szVersion = pInfo.versionName + "(" + pInfo.versionCode + ")";
    	} catch (Exception e){

    	}
    	return szVersion;
    }// end of GetAppVersionString function
    
    //**********************************************************************
    public static String GetS1()
    //**********************************************************************
    {
    	String szS1 = null;
    	if( s_cActivity == null ) {
    		return szS1;
    	}
    	// The running app's package name, or null when there is no activity.
    	szS1 = s_cActivity.getApplicationInfo().packageName;
    	
    	return szS1;
    }// end of GetS1 function
    
    //**********************************************************************
    public static String GetS2()
    //**********************************************************************
    {
    	String szRes = null;
    	if( s_cActivity == null ) {
    		return szRes;
    	}
    	try {
    		// GET_SIGNATURES fills in the signing certificates; only the first is used, its SHA-1
    		// digest Base64-encoded with DEFAULT flags, which end the text with a newline. Any
    		// exception leaves the result null.
    		PackageInfo info = s_cActivity.getPackageManager().getPackageInfo(
                                                              s_cActivity.getApplicationInfo().packageName, 
                                                              PackageManager.GET_SIGNATURES);
              for (Signature signature : info.signatures) {
            	  MessageDigest md = MessageDigest.getInstance("SHA");
            	  md.update(signature.toByteArray());
            	  szRes = Base64.encodeToString(md.digest(), Base64.DEFAULT );
                  break;
              }
    	} catch (Exception e) {
    	}

    	
    	return szRes;
    }// end of GetS2 function
    
    //**********************************************************************
    public static long GetS3()		//	returns crc value of classes.dex
    //**********************************************************************
    {
    	long lResult	=	0;
    	
    	if( s_cActivity == null ) {
    		return lResult;
    	}
    	
    	try {
    		// Reads the CRC-32 stored in the package zip's entry record, without inflating the
    		// entry; a missing entry makes getEntry return null, and the exception that follows is
    		// caught and gives 0.
    		ZipFile cZipFile		=	new	ZipFile( s_cActivity.getPackageCodePath( ) );
    		ZipEntry   cClassesEntry                    =	cZipFile.getEntry( "classes.dex" );
    		lResult = cClassesEntry.getCrc( );
    		
    		cZipFile.close( );
    	} catch (Exception e) {
    		lResult = 0;
    	}

    	
    	return lResult;
    }// end of GetS3 function
    
    //**********************************************************************
    public static long GetS4()		//	returns crc value of the native library
    //**********************************************************************
    {
    	long lResult	=	0;
    	
    	if( s_cActivity == null ) {
    		return lResult;
    	}
    	
    	try {
    		ZipFile cZipFile		=	new	ZipFile( s_cActivity.getPackageCodePath( ) );
    		// Same lookup for one fixed native library path under lib/armeabi; a package without
    		// an entry at exactly that path gives 0.
    		ZipEntry   cClassesEntry                    =	cZipFile.getEntry( "lib/armeabi/libHappyPetStory.so" );
    		lResult = cClassesEntry.getCrc( );
    		
    		cZipFile.close( );
    	} catch (Exception e) {
    		lResult = 0;
    	}

    	
    	return lResult;
    }// end of GetS4 function
    
    //**********************************************************************
    public static void SkipRendering()
    //**********************************************************************
    {
    	// Only sets the flag; the next onCreate, onStart or onResume clears it again.
    	s_bSkipAnythingRenderRelated	=	true;
    }// end of SkipRendering function

}// end of MainActivity class
