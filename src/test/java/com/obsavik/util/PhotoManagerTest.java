/*
 * Exercises PhotoManager's screenshot, sharing and preference flag against the activity under
 * Robolectric, with NativeGame recording the native callbacks. TakeScreenshot only requests a
 * screenshot: it is written to images/rest_temp.png in the cache directory on the renderer's next
 * onDrawFrame, and the native side is then told the outcome and the user value. Sharing starts a
 * chooser for result 4116 that leaves out the Bluetooth, NFC and Facebook packages. It attaches
 * the screenshot through the file provider only when the file exists, and the chooser's result
 * then reaches OnSharePhotoNative.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;

import com.obsavik.food.GameHarness;
import com.obsavik.food.MainActivity;
import com.obsavik.food.OpenGLRenderer;
import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest extends GameHarness
{
	private File screenshot()
	{
		return new File(activity.getCacheDir(), "images/rest_temp.png");
	}

	/** The GL host's part: a surface of that size, then one frame after the screenshot is asked for. */
	private void screenshotFrame(long lUserValue, int nWidth, int nHeight)
	{
		// The surface is created and sized before the request so the screenshot takes the given
		// size, 64x32 or 16x16; the file must still be absent until the frame is drawn.
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		cRenderer.onSurfaceCreated(null, null);
		cRenderer.onSurfaceChanged(null, nWidth, nHeight);
		PhotoManager.TakeScreenshot(lUserValue);
		assertFalse(screenshot().exists());
		cRenderer.onDrawFrame(null);
	}

	@Test
	public void screenshotIsWrittenOnTheNextFrame() throws Exception
	{
		screenshotFrame(77, 64, 32);

		Bitmap cImage = BitmapFactory.decodeFile(screenshot().getPath());
		assertEquals(64, cImage.getWidth());
		assertEquals(32, cImage.getHeight());
		// The callback gets the success flag first and the user value as a long second, 77 here.
		NativeGame.Call cCall = awaitNative("OnScreenShotTakenNative");
		assertEquals(true, cCall.args.get(0));
		assertEquals(77L, cCall.args.get(1));
		boolean bScanned = false;
		// The saved file is announced to the media scanner by a broadcast that names its file URI.
		for (Intent cIntent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			bScanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(cIntent.getAction())
					&& Uri.fromFile(screenshot()).equals(cIntent.getData());
		}
		assertTrue(bScanned);
	}

	@Test
	public void screenshotThatCannotBeWrittenReportsFailure() throws Exception
	{
		// A plain file named images takes the place of the directory the screenshot needs, so
		// writing fails and the callback reports false with the user value.
		assertTrue(new File(activity.getCacheDir(), "images").createNewFile());
		screenshotFrame(5, 16, 16);
		NativeGame.Call cCall = awaitNative("OnScreenShotTakenNative");
		assertEquals(false, cCall.args.get(0));
		assertEquals(5L, cCall.args.get(1));
	}

	private void sharingApp(String szPackage)
	{
		// Registers an app with an ACTION_SEND activity that accepts text and PNG, so the package
		// manager lists it for either kind of share.
		ComponentName cActivity = new ComponentName(szPackage, szPackage + ".Share");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cActivity);
		IntentFilter cFilter = new IntentFilter(Intent.ACTION_SEND);
		cFilter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			cFilter.addDataType("text/plain");
			cFilter.addDataType("image/png");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cActivity, cFilter);
	}

	/** The chooser started for result 4116, after the sign-in screen of the first start. */
	private ShadowActivity.IntentForResult chooser()
	{
		ShadowActivity.IntentForResult cStarted;
		// Takes and drops earlier starts until one with code 4116 appears or none are left, which
		// skips the first start's sign-in screen.
		do {
			cStarted = shadowOf(activity).getNextStartedActivityForResult();
		} while (cStarted != null && cStarted.requestCode != 4116);
		return cStarted;
	}

	private void installSharingApps()
	{
		// Five packages are installed; the tests expect only the chat and mail apps to be offered,
		// with the rest filtered out by package.
		for (String szPackage : new String[] { "com.chat.app", "com.android.bluetooth", "com.android.nfc", "com.facebook.katana", "com.mail.app" }) {
			sharingApp(szPackage);
		}
	}

	/** The packages the chooser offers: the share intent's and the extra intents'. */
	private static Set<String> offered(Intent cChooser, String szType, Uri cStream)
	{
		// The chooser's main intent counts as offered by its package, and each extra is a
		// LabeledIntent whose source package names its app.
		Intent cShare = cChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Set<String> cPackages = new HashSet<String>();
		cPackages.add(cShare.getPackage());
		Parcelable[] aExtras = cChooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Intent[] aIntents = new Intent[aExtras.length + 1];
		aIntents[0] = cShare;
		for (int i = 0; i < aExtras.length; i++) {
			aIntents[i + 1] = (Intent) aExtras[i];
			cPackages.add(((LabeledIntent) aExtras[i]).getSourcePackage());
		}
		for (Intent cIntent : aIntents) {
			assertEquals(Intent.ACTION_SEND, cIntent.getAction());
			assertEquals(szType, cIntent.getType());
			assertEquals("Share", cIntent.getStringExtra(Intent.EXTRA_TITLE));
			assertEquals("My restaurant", cIntent.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(cStream, cIntent.getParcelableExtra(Intent.EXTRA_STREAM));
			// Read permission is granted exactly when a stream is attached, so a text share
			// carries no grant flag.
			assertEquals(cStream != null, (cIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		}
		return cPackages;
	}

	@Test
	public void textIsSharedThroughTheChooserExceptBluetoothNfcAndFacebook() throws Exception
	{
		installSharingApps();
		PhotoManager.ShareMessage("Share", "My restaurant", false);
		ShadowActivity.IntentForResult cChooser = chooser();
		assertEquals(Intent.ACTION_CHOOSER, cChooser.intent.getAction());
		assertEquals(Set.of("com.chat.app", "com.mail.app"), offered(cChooser.intent, "text/plain", null));

		// Even a cancelled chooser reports true first and false second to the native callback.
		shadowOf(activity).receiveResult(cChooser.intent, Activity.RESULT_CANCELED, null);
		NativeGame.Call cCall = awaitNative("OnSharePhotoNative");
		assertEquals(true, cCall.args.get(0));
		assertEquals(false, cCall.args.get(1));
	}

	@Test
	public void pictureIsSharedThroughTheFileProviderOnlyWhenTaken() throws Exception
	{
		installSharingApps();
		PhotoManager.ShareMessage("Share", "My restaurant", true);
		// With no screenshot on disk, a picture share opens no chooser and reports false at once;
		// the recorded calls are reset before the next share.
		assertNull(chooser());
		assertEquals(false, awaitNative("OnSharePhotoNative").args.get(0));
		NativeGame.reset();

		screenshot().getParentFile().mkdirs();
		try (FileOutputStream cOut = new FileOutputStream(screenshot())) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cOut);
		}
		PhotoManager.ShareMessage("Share", "My restaurant", true);
		ShadowActivity.IntentForResult cChooser = chooser();
		// The file is shared through the app's file provider under its images path, and that URI
		// must open.
		Uri cUri = Uri.parse("content://com.obsavik.food.fileprovider/images/rest_temp.png");
		assertEquals(Set.of("com.chat.app", "com.mail.app"), offered(cChooser.intent, "image/png", cUri));
		assertNotNull(activity.getContentResolver().openInputStream(cUri));

		shadowOf(activity).receiveResult(cChooser.intent, Activity.RESULT_OK, null);
		NativeGame.Call cCall = awaitNative("OnSharePhotoNative");
		assertEquals(true, cCall.args.get(0));
		assertEquals(true, cCall.args.get(1));
	}

	@Test
	public void photoTakenFlagIsKeptInPreferences()
	{
		assertFalse(PhotoManager.GetPhotoTakenFlag());
		PhotoManager.SetPhotoTakenFlag(true);
		assertTrue(PhotoManager.GetPhotoTakenFlag());
		// The flag is stored as photo_taken in the com.obsavik.util preferences.
		assertTrue(activity.getSharedPreferences("com.obsavik.util", 0).getBoolean("photo_taken", false));
		PhotoManager.SetPhotoTakenFlag(false);
		assertFalse(PhotoManager.GetPhotoTakenFlag());
	}
}
