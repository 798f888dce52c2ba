/*
 * Robolectric tests of UrlManager's static helpers: opening links, launching other apps, mapping
 * the locale, reading a device id, the clipboard, app directories, free space, file removal and
 * exit. Each test calls UrlManager and checks what reached the shadowed activity, package manager,
 * settings or file system. Started intents are read one at a time from the shadow activity's
 * queue, which the @Before method empties first so that each test sees only the intents it caused.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obsavik.food.GameHarness;
import com.obsavik.standin.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UrlManagerTest extends GameHarness
{
	/**
	 * Holds the default locale from when the test instance was made; it is restored after each
	 * test because the locale test changes the JVM-wide default.
	 */
	private final Locale m_cLocale = Locale.getDefault();

	@Before
	public void forgetTheSignInScreen()
	{
		// the first start opens Play Games sign-in; these tests look at the screens they start
		while (started() != null) {
		}
	}

	@After
	public void restoreLocale()
	{
		Locale.setDefault(m_cLocale);
	}

	private void install(String szPackage, boolean bLauncher)
	{
		// Installing alone makes the package visible to the package manager; with bLauncher it
		// also gets a Main activity with a MAIN/LAUNCHER filter, so that a launch intent for the
		// package can resolve.
		PackageInfo cInfo = new PackageInfo();
		cInfo.packageName = szPackage;
		shadowOf(activity.getPackageManager()).installPackage(cInfo);
		if (bLauncher) {
			ComponentName cMain = new ComponentName(szPackage, szPackage + ".Main");
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cMain);
			IntentFilter cFilter = new IntentFilter(Intent.ACTION_MAIN);
			cFilter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cMain, cFilter);
		}
	}

	private Intent started()
	{
		// Removes and returns the next started intent, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void linksOpenAsViewIntents()
	{
		UrlManager.GotoURL("https://example.org/a");
		Intent cIntent = started();
		assertEquals(Intent.ACTION_VIEW, cIntent.getAction());
		assertEquals("https://example.org/a", cIntent.getDataString());
		// The store link comes from the native side's GetAppStoreURL answer, which must be set
		// before GotoStore runs.
		NativeGame.setAnswer("GetAppStoreURL", "market://details?id=x.y");
		UrlManager.GotoStore();
		assertEquals("market://details?id=x.y", started().getDataString());
		UrlManager.OpenUrl("https://example.org/b");
		assertEquals("https://example.org/b", started().getDataString());
		UrlManager.GotoPrivacyPage();
		assertEquals("http://privacy.example/privacy-policy.html", started().getDataString());

		UrlManager.GotoFBPage();
		assertEquals("http://m.facebook.com/123456789012345", started().getDataString());
		install("com.facebook.katana", false);
		UrlManager.GotoFBPage();
		assertEquals("fb://page/123456789012345", started().getDataString());
	}

	@Test
	public void otherAppsLaunchOnlyWhenInstalled()
	{
		// An app that is not installed cannot be launched, and asking to launch it starts nothing.
		assertFalse(UrlManager.CanLaunchApp("com.other.game"));
		UrlManager.LaunchApp("com.other.game://open?x=1");
		assertNull(started());

		install("com.other.game", true);
		assertTrue(UrlManager.CanLaunchApp("com.other.game"));
		// A link without "://" starts nothing, even for an installed app.
		UrlManager.LaunchApp("no-scheme");
		assertNull(started());
		UrlManager.LaunchApp("com.other.game://open?x=1");
		Intent cIntent = started();
		// The package is the text before "://"; the launch intent targets it with the launcher
		// category and carries the whole link as the url extra.
		assertEquals("com.other.game", cIntent.getComponent().getPackageName());
		assertTrue(cIntent.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.other.game://open?x=1", cIntent.getStringExtra("url"));
	}

	@Test
	public void localeMapsTheGamesLanguagesAndDefaultsToEnglish()
	{
		// Pairs of default language and expected game locale: a language not listed, such as fr,
		// falls back to en, and in, the code Java uses for Indonesian, maps to id.
		String[][] aCases = { { "ja", "ja" }, { "zh", "zh-Hans" }, { "in", "id" }, { "th", "th" }, { "fr", "en" }, { "en", "en" } };
		for (String[] aCase : aCases) {
			Locale.setDefault(new Locale(aCase[0]));
			assertEquals(aCase[0], aCase[1], UrlManager.GetLocale());
		}
		// For Chinese the country decides: Taiwan and Hong Kong give zh-Hant, while mainland China
		// gives zh-Hans, as plain zh does above.
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("zh-Hant", UrlManager.GetLocale());
		Locale.setDefault(new Locale("zh", "HK"));
		assertEquals("zh-Hant", UrlManager.GetLocale());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh-Hans", UrlManager.GetLocale());
	}

	@Test
	public void deviceIdFallsBackToAndroidIdWhenRefused()
	{
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		TelephonyManager cPhone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(cPhone).setDeviceId("imei-1");
		// With the phone permission the telephony device id is returned; once the permission is
		// refused, the Android id from secure settings is used instead.
		assertEquals("imei-1", UrlManager.GetUDID());
		shadowOf(cPhone).setReadPhoneStatePermission(false);
		assertEquals("android-id-1", UrlManager.GetUDID());
	}

	@Test
	public void clipboardAndAppDirectories()
	{
		UrlManager.SendToClipBoard("ID 12345");
		ClipboardManager cClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("ID 12345", cClipboard.getPrimaryClip().getItemAt(0).getText().toString());

		assertEquals(activity.getFilesDir().getAbsolutePath(), UrlManager.GetStoragePath());
		assertEquals(activity.getCacheDir().getAbsolutePath(), UrlManager.GetCacheDir());
		assertEquals(new File(activity.getCacheDir(), "images").getPath(), UrlManager.GetCachedImageDir());
		// Registers 1000 blocks, 300 free and 200 available; space left counts only available
		// blocks, so it is 200 times the block size.
		ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 300, 200);
		assertEquals(200L * ShadowStatFs.BLOCK_SIZE, UrlManager.GetStorageSpaceLeft());
	}

	@Test
	public void removeFileDeletesOnlyFilesUnderTheFilesDir() throws Exception
	{
		File cFile = new File(activity.getFilesDir(), "save/slot1.dat");
		cFile.getParentFile().mkdirs();
		assertTrue(cFile.createNewFile());
		// Paths are relative to the files dir, and a directory is not removed, which gives false.
		assertFalse(UrlManager.RemoveFile("save"));
		assertTrue(UrlManager.RemoveFile("save/slot1.dat"));
		assertFalse(cFile.exists());
		// Removing a file that is already gone gives false.
		assertFalse(UrlManager.RemoveFile("save/slot1.dat"));
	}

	@Test
	public void exitFinishesTheActivity()
	{
		UrlManager.ExitApplication();
		// ExitApplication finishes the current activity.
		assertTrue(activity.isFinishing());
	}
}
