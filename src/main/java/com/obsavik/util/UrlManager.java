/*
 * Static helpers that hand URLs to other apps, launch or probe installed packages, report the
 * locale and a device identifier, copy text to the clipboard, and give app storage paths and free
 * space. Each method gets the current activity from MainActivity.GetActivity; GotoURL, GetUDID and
 * ExitApplication return without acting when it is null. Clipboard, app-launch and exit work is
 * posted to the UI thread.
 */
package com.obsavik.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;

import com.obsavik.food.MainActivity;

import java.io.File;
import java.util.Locale;

public class UrlManager
{
	/**
	 * ACTION_VIEW lets the system choose the app that handles the URI's scheme, such as a browser
	 * for http links.
	 */
	public static void GotoURL(String szUrl) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(szUrl));

		MainActivity cMain = MainActivity.GetActivity();
		if (cMain != null) {
			cMain.startActivity(intent);
		}
	}

	public static void GotoStore() {
		GotoURL(NativeMain.GetAppStoreURL());
	}
	/**
	 * Probes for the social app's package; if that lookup or the deep link throws, the mobile web
	 * page opens through GotoURL instead.
	 */
	public static void GotoFBPage() {
		MainActivity cMain = MainActivity.GetActivity();

		try {
		    cMain.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		    cMain.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123456789012345")));
		} catch (final Exception e) {
			GotoURL("http://m.facebook.com/123456789012345");
		}
	}
	public static void GotoPrivacyPage() {
		GotoURL("http://privacy.example/privacy-policy.html");
	}
	public static void OpenUrl(String url) {
	    GotoURL(url);
	}

	public static void LaunchApp(final String strUrl){
	    if (strUrl != null) {
	    	final Uri url = Uri.parse(strUrl);

			final String strScheme = url.getScheme();
		    if (strScheme == null) {
		    	HLLog.d("scheme is null");
		    } else {
				final MainActivity cMain = MainActivity.GetActivity();

				cMain.runOnUiThread(new Runnable() {
						@Override
						public void run(){
							PackageManager manager = cMain.getPackageManager();
							Intent i = manager.getLaunchIntentForPackage(strScheme);

							if (i == null) {
								HLLog.d("Unable to get intent by package name");
							} else {
								i.addCategory(Intent.CATEGORY_LAUNCHER);
								i.putExtra("url", strUrl);

								cMain.startActivity(i);

								HLLog.d("Intent executed:" + strScheme);
							}
						}
					});
		    }
		}	    
	}

	/**
	 * True exactly when getPackageInfo finds the package; NameNotFoundException is the only
	 * failure caught here.
	 */
	public static boolean CanLaunchApp(String szPackageName) {
    	MainActivity cMain = MainActivity.GetActivity();
		PackageManager pm = cMain.getPackageManager();

		boolean app_installed = false;
		try {
			pm.getPackageInfo(szPackageName, PackageManager.GET_ACTIVITIES);
        	app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
    		app_installed = false;
		}

		return app_installed;
	}

	public static String GetLocale()
	{
      // getLanguage returns only the language code, so Chinese is told apart by its region,
      // written as in resource folders (zh-rTW). Java reports Indonesian as the legacy "in",
      // hence the mapping to "id". Unlisted languages fall back to "en".
      String code = Locale.getDefault().getLanguage();
      String region = code + "-r" + Locale.getDefault().getCountry();

      // Order matters: ja is checked first, then the four Chinese regions; zh_MO matches none of
      // them and falls to the plain zh test, giving zh-Hans.
      return code.equals("ja")
          ? "ja"
          : region.equals("zh-rCN")
            ? "zh-Hans"
            : region.equals("zh-rSG")
                ? "zh-Hans"
                : region.equals("zh-rHK")
                    ? "zh-Hant"
                    : region.equals("zh-rTW")
                        ? "zh-Hant"
                        : code.equals("zh")
                            ? "zh-Hans"
                            : code.equals("in")
                                ? "id"           
                                : code.equals("th")
                                    ? "th"
                                    : "en";
	}
	/**
	 * Tries the telephony device ID first; if it is null or the call throws, for example without
	 * the phone-state permission, the secure-settings ANDROID_ID is returned instead.
	 */
	public static String GetUDID()
	{
		MainActivity cMain = MainActivity.GetActivity();
		if (cMain == null) return (null);

		String szDevID = null;

		try {
			TelephonyManager tm = (TelephonyManager)cMain.getSystemService(Context.TELEPHONY_SERVICE);
			szDevID = tm.getDeviceId();

		    if (szDevID == null) {
		    	szDevID = Settings.Secure.getString(cMain.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		    }
		} catch (Exception e) {
	    	szDevID = Settings.Secure.getString(cMain.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return (szDevID);
	}

	public static void SendToClipBoard(String szContent) {
		MainActivity cMain = MainActivity.GetActivity();

		cMain.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					MainActivity cMain = MainActivity.GetActivity();

					// Before API 11 only the text clipboard exists; later versions store a
					// labelled plain-text ClipData.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (android.text.ClipboardManager) cMain.getSystemService(Context.CLIPBOARD_SERVICE); 
						clipboard.setText(szContent);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) cMain.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Restaurant Paradise ID", szContent);
						clipboard.setPrimaryClip(clip);
					}
				}
			});
	}

	public static String GetStoragePath()
	{
	    return (MainActivity.GetActivity().getFilesDir().getAbsolutePath());
	}

	public static String GetCacheDir() {
		return (MainActivity.GetActivity().getCacheDir().getAbsolutePath());
	}

	/**
	 * Builds the path only; the directory is not created here.
	 */
	public static String GetCachedImageDir() {
		return (GetCacheDir() + File.separator + "images");
	}

	/**
	 * Returns bytes available on the volume holding the app's files directory, or 0 if that path
	 * is null.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public static long GetStorageSpaceLeft()
	{
		long lFreeSize = 0;
		String szPath = GetStoragePath();
	
		if (szPath == null) {
			return (lFreeSize);
		}
	
		StatFs statfs = new StatFs(szPath);

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			lFreeSize = statfs.getAvailableBytes();
		} else {
			// Widen to long before multiplying so large volumes don't overflow
			long l = statfs.getBlockSize();
			lFreeSize = statfs.getAvailableBlocks() * l;
		}
	
		return (lFreeSize);
	}
	
	/**
	 * The path is resolved under the app's files directory; false is returned for a missing path
	 * or a directory, otherwise the result of File.delete.
	 */
	public static boolean RemoveFile(String szPath)
	{
	    boolean fSucceeded = false;
	    File theFile = null;
	
	    theFile = new File(GetStoragePath() + File.separator + szPath);
	
	    // Make sure the path is a file.
	    if (!theFile.isFile())
	    {
	        return (fSucceeded);
	    }
	
	    fSucceeded = theFile.delete();
	
	    return (fSucceeded);
	}

	/**
	 * Calls MainActivity.SkipRendering and then finishes the activity on the UI thread; finish
	 * ends the activity, not the process.
	 */
	public static void ExitApplication() {
		MainActivity cMain = MainActivity.GetActivity();
		if (cMain != null) {
			cMain.runOnUiThread(new Runnable() 
				{
					@Override
					public void run() {
						MainActivity cMain = MainActivity.GetActivity();
							
						if (cMain != null) {
							MainActivity.SkipRendering();
							cMain.finish();			
						}
					}
				});
		}
	}
}
