/*
 * Shares a text message through the system chooser, optionally with a cached PNG attached, and
 * reports the outcome to native code on the GL thread. ShareMessage builds the share, remembers in
 * s_bIncludePicture whether a picture was included, and opens the chooser with request code 4116.
 * The host activity must forward its result to onActivityResult, which uses that static flag to
 * report completion. The class also keeps a persistent photo-taken flag in shared preferences, and
 * relays screenshot requests to the renderer and screenshot results to native code.
 */
package com.obsavik.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.obsavik.food.MainActivity;
import com.obsavik.food.OpenGLRenderer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PhotoManager
{
	/**
	 * Carries bIncludePicture from ShareMessage to onActivityResult, because the chooser result
	 * arrives after ShareMessage has returned; a second share started before that result
	 * overwrites it.
	 */
	static boolean s_bIncludePicture = false;

	private static native void OnSharePhotoNative(boolean bComplete, boolean bIncludePicture);
	private static native void OnScreenShotTakenNative(boolean bComplete, long userValue);

	private final static String PHOTO_TAKEN = "photo_taken";
	private final static String PREFERENCE_FILE = "com.obsavik.util";

	/**
	 * Returns false both when no activity exists and when the flag was never written, so callers
	 * cannot tell the two apart.
	 */
	public static boolean GetPhotoTakenFlag()
	{
		MainActivity cActivity = MainActivity.GetActivity();
		if (cActivity != null)
		{
			SharedPreferences prefs = cActivity.getSharedPreferences(PREFERENCE_FILE, 0);
			return prefs.getBoolean(PHOTO_TAKEN, false);
		}
		else
		{
			return false;
		}
	}

	public static void SetPhotoTakenFlag(boolean bSet)
	{
		MainActivity cActivity = MainActivity.GetActivity();
		if (cActivity != null)
		{
			SharedPreferences prefs = cActivity.getSharedPreferences(PREFERENCE_FILE, 0);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean(PHOTO_TAKEN, bSet);
			// commit writes to disk synchronously before returning; with no activity nothing is
			// stored.
			edit.commit();
		}	
	}

	public static void SetScreenshot(Bitmap cBitmap, long userValue)
	{
		// Only whether a bitmap arrived reaches native code; userValue is passed through
		// unchanged.
		OnScreenShotTakenNative(cBitmap != null, userValue);
	}

	public static void TakeScreenshot(long userValue)
	{
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		if (cRenderer == null)
		{
			// Without a renderer the request is only logged and no native callback is made here.
			HLLog.d("Error - Renderer is null when taking screenshot!");
		}
		else
		{
			cRenderer.takeScreenShot(userValue);
		}
	}

	public static void ShareMessage( String szShareLabel, String szMessage, final boolean bIncludePicture)
	{
		s_bIncludePicture = bIncludePicture;

		MainActivity ma = MainActivity.GetActivity();
		if (ma == null)
		{
			HLLog.d("Error sharing photo!");
			// Failure is posted to the GL thread rather than called directly, the same path the
			// other native callbacks in this class use.
			MainActivity.runOnGLThread(new Runnable() {
				public void run() {
					OnSharePhotoNative(false,bIncludePicture);
				}
			});
			return;
		}

		try{
			Intent shareIntend = new Intent(Intent.ACTION_SEND);

			if (bIncludePicture)
			{
				//share picture
            	String szPath = UrlManager.GetCachedImageDir() + File.separator + "rest_temp.png";
            	File	newFile = new File(szPath);

            	// A missing cached image ends the share here, with no chooser; the catch below
            	// reports the failure to native.
            	if( !newFile.exists() )
            	{
            		throw new FileNotFoundException(szPath);
            	}

            	// getUriForFile throws IllegalArgumentException when the authority or path does
            	// not match a configured FileProvider, which the catch below reports as a failed
            	// share.
            	Uri contentUri = FileProvider.getUriForFile(ma, "com.obsavik.food.fileprovider", newFile);
				if(contentUri != null)
				{
					// The grant lets the receiving app open the content URI without file access of
					// its own.
					shareIntend.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntend.setDataAndType(contentUri, ma.getContentResolver().getType(contentUri));
					shareIntend.putExtra(Intent.EXTRA_STREAM, contentUri);
					// setType clears the data set two lines above, so the image reaches the target
					// only through EXTRA_STREAM.
					shareIntend.setType("image/png");
				}
				else
				{
					return;
				}

			}
			else
			{
				shareIntend.setType("text/plain");
			}

			shareIntend.putExtra(Intent.EXTRA_TITLE,  szShareLabel);
			shareIntend.putExtra(Intent.EXTRA_TEXT,  szMessage );
	 	     	 	     
	 	    PackageManager pm = ma.getPackageManager();		// context here is the Activity Context from which you are calling this method
	 	    // The query runs before any package is pinned, so it lists every activity that handles
	 	    // this send intent.
	 	    List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntend, 0);

			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

			boolean didSetPackageName = false;

			for (int i = 0; i < resInfo.size(); i++)
			{
			    // Extract the label, append it, and repackage it in a LabeledIntent

			    ResolveInfo ri = resInfo.get(i);
			    String packageName = ri.activityInfo.packageName;
				// Substring match, so any package whose name contains these words is dropped.
				if (packageName.contains("bluetooth") || packageName.contains("nfc"))
				{
					continue;
				}
			    // One package is excluded by exact name.
			    if (packageName.equals("com.facebook.katana")) continue;

			    // The first kept app becomes the chooser's main target by pinning the package;
			    // each later one is wrapped with an explicit component. Example: resolved A, a
			    // bluetooth package, C gives A as main target, C as an extra entry, and the
			    // bluetooth package dropped.
			    if (!didSetPackageName)
			    {
			    	shareIntend.setPackage(packageName);
					didSetPackageName = true;
				}
				else
				{
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent.setAction(Intent.ACTION_SEND);

					if (bIncludePicture)
					{

						// Each extra target gets its own intent carrying the same content URI,
						// permission grant and text as the main one.
						String szPath = UrlManager.GetCachedImageDir() + File.separator + "rest_temp.png";
						File newFile = new File(szPath);

						Uri contentUri = FileProvider.getUriForFile(ma.getApplicationContext(), "com.obsavik.food.fileprovider", newFile);
						if(contentUri != null)
						{
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.setDataAndType(contentUri, ma.getContentResolver().getType(contentUri));
							intent.putExtra(Intent.EXTRA_STREAM, contentUri);
							intent.setType("image/png");
						}
						else
						{
							return;
						}
					}
					else
					{
						intent.setType("text/plain");
					}
					
					intent.putExtra(Intent.EXTRA_TITLE, szShareLabel);
					intent.putExtra(Intent.EXTRA_TEXT, szMessage);
					 
					// The LabeledIntent makes the chooser show the app's own label and icon.
					intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
				}
			}
			 
			// convert intentList to array
			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
			 
			Intent openInChooser = Intent.createChooser(shareIntend, "");

			// The labeled intents appear beside the main target as extra chooser entries.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

			// Request code 4116 must match the check in onActivityResult, or completion is never
			// reported.
			ma.startActivityForResult(openInChooser, 4116);
		}catch( Exception e ){
			HLLog.e("Error:" + e);
			MainActivity.runOnGLThread(new Runnable() {
				public void run() {
					OnSharePhotoNative(false,bIncludePicture);
				}
			});
		}
	}
	
	public static void onActivityResult( int requestCode, 
            int resultCode,
                    Intent data ){

		// Other request codes are ignored; resultCode and data are not read.
		if (requestCode == 4116)
		{
			//we treat the image is always shared
			MainActivity.runOnGLThread(new Runnable() {
				public void run() {
					// Reads the static flag because the local bIncludePicture of the share call is
					// out of reach here.
					OnSharePhotoNative(true, s_bIncludePicture);
				}
			});
		}
	}
}
