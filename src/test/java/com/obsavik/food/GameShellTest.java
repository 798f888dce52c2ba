/*
 * Drives MainActivity's shell through battery broadcasts, renderer callbacks, touch and key
 * events, package queries and a dialog, and checks the effects through the recorded native calls,
 * the toasts and MainActivity's static getters. Each test starts from GameHarness's resumed
 * activity on a full battery. The helper battery feeds one broadcast and waits for it to be
 * handled, and count tallies the recorded native calls by name.
 */
package com.obsavik.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest extends GameHarness
{
	/**
	 * Sends a battery-change broadcast, then idles the main looper so the registered receiver has
	 * handled it before the caller asserts.
	 */
	private void battery(int nLevel, int nStatus)
	{
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, nLevel).putExtra(BatteryManager.EXTRA_STATUS, nStatus));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the native calls recorded so far whose name equals szName exactly.
	 */
	private int count(String szName)
	{
		return (int) nativeNames().stream().filter(szName::equals).count();
	}

	@Test
	public void batteryIsLowOnlyBelowTenPercentWhileNotCharging()
	{
		// A low battery needs both a level under 10 and a status that is not charging: 9 while
		// discharging is low, 9 while charging or full is not, and 10 while discharging is not,
		// which fixes the threshold at below ten.
		battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertTrue(MainActivity.IsLowBattery());
		battery(9, BatteryManager.BATTERY_STATUS_CHARGING);
		assertFalse(MainActivity.IsLowBattery());
		// Each later case first returns to 9 while discharging, so the assertion after it shows
		// that the next broadcast alone cleared the low state.
		battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery(9, BatteryManager.BATTERY_STATUS_FULL);
		assertFalse(MainActivity.IsLowBattery());
		battery(9, BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery(10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertFalse(MainActivity.IsLowBattery());
	}

	@Test
	public void rendererInitialisesAndRendersPacedFramesOnlyWhileResumed()
	{
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		// Timing starts before onSurfaceCreated because the pacing counts from surface creation.
		long lStart = System.currentTimeMillis();
		cRenderer.onSurfaceCreated(null, null);
		assertEquals(1, count("InitRenderMainNative"));
		cRenderer.onSurfaceChanged(null, 800, 480);
		// back-to-back frames start about 33 ms apart, the first 33 ms after the surface was created
		for (int i = 0; i < 6; i++) {
			cRenderer.onDrawFrame(null);
		}
		// 5 × 33 = 165 ms is the least that six paced frames take even counting only the five gaps
		// between them, so the bound still holds with the extra 33 ms before the first frame.
		assertTrue(System.currentTimeMillis() - lStart >= 5 * 33);
		assertEquals(6, count("RenderGameNative"));

		// While paused the renderer skips the native render, so the count stays at 6 even though
		// onDrawFrame was called.
		controller.pause();
		cRenderer.onDrawFrame(null);
		assertEquals(6, count("RenderGameNative"));
	}

	@Test
	public void lowBatteryRendersNothingAndWarnsAtMostEveryThreeSeconds() throws Exception
	{
		// The low-battery toast text is whatever native GetLowBatteryWarning answers, set here to
		// "Charge me".
		NativeGame.setAnswer("GetLowBatteryWarning", "Charge me");
		battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		// On a low battery a frame posts the warning toast to the main thread, so the looper is
		// idled before the toast is checked.
		cRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Charge me", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		// A second frame right away falls inside the three-second window: no new toast and no
		// second GetLowBatteryWarning call.
		cRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, count("GetLowBatteryWarning"));

		// 3001 ms is just past the three-second gap, so the next frame warns again; across all
		// three frames RenderGameNative never ran.
		Thread.sleep(3001);
		cRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, count("RenderGameNative"));
	}

	@Test
	public void touchesReachNativeWithPointerIdAndPosition() throws Exception
	{
		// Two pointers, ids 0 and 1, at (10, 20) and (30, 40); every event below reuses these
		// arrays, and the pointer-count argument decides how many of them an event carries.
		MotionEvent.PointerProperties[] aProps = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		aProps[0].id = 0; aProps[1].id = 1;
		MotionEvent.PointerCoords[] aCoords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		aCoords[0].x = 10; aCoords[0].y = 20; aCoords[1].x = 30; aCoords[1].y = 40;

		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The action's upper bits carry the pointer index, here 1 shifted by
		// ACTION_POINTER_INDEX_SHIFT, so pointer index 1 (id 1) goes down.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		// A move reports every pointer in the event, which gives one OnTouchMoveNative per finger.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		// the second finger comes back, then the first lifts: the second keeps its id at index 0
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		// A plain ACTION_POINTER_UP holds index 0 in its upper bits, so the first finger (id 0) is
		// the one that lifts.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP, 2, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		MotionEvent.PointerProperties[] aSecond = { aProps[1] };
		MotionEvent.PointerCoords[] aSecondAt = { aCoords[1] };
		// From here the event carries only the second finger, now at index 0; the expected output
		// shows it still reported as id 1.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, aSecond, aSecondAt, 0, 0, 1, 1, 0, 0, 0, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, aSecond, aSecondAt, 0, 0, 1, 1, 0, 0, 0, 0));
		// Waiting on the cancel, the last event sent, means the earlier touch calls have arrived
		// on the GL thread too.
		awaitNative("OnTouchCancelNative");

		StringBuilder cTouches = new StringBuilder();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			if (cCall.name.startsWith("OnTouch")) {
				cTouches.append(cCall).append(';');
			}
		}
		// A cancel reports no pointer, unlike begin, move and end, which each carry id, x and y.
		assertEquals("OnTouchBeginNative(0, 10.0, 20.0);OnTouchBeginNative(1, 30.0, 40.0);"
				+ "OnTouchMoveNative(0, 10.0, 20.0);OnTouchMoveNative(1, 30.0, 40.0);"
				+ "OnTouchEndNative(1, 30.0, 40.0);OnTouchBeginNative(1, 30.0, 40.0);OnTouchEndNative(0, 10.0, 20.0);"
				+ "OnTouchMoveNative(1, 30.0, 40.0);OnTouchCancelNative();", cTouches.toString());
	}

	@Test
	public void backGoesToNativeOrFinishesOnLowBattery() throws Exception
	{
		// onKeyDown returns true for back, and instead of the activity finishing, the game gets
		// OnBackPressedNative.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		awaitNative("OnBackPressedNative");
		assertFalse(activity.isFinishing());

		// At 3% and discharging the battery is low, so back finishes the activity without reaching
		// native, and the count stays at 1.
		battery(3, BatteryManager.BATTERY_STATUS_DISCHARGING);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertEquals(1, count("OnBackPressedNative"));
	}

	@Test
	public void appInfoComesFromThePackage() throws Exception
	{
		assertEquals("1.0(1)", MainActivity.GetAppVersionString());
		assertEquals("com.obsavik.food", MainActivity.GetS1());
		assertEquals(0, MainActivity.GetS3());
		assertEquals(0, MainActivity.GetS4());

		// The package's mutable PackageInfo lets the test change its signatures in place, and
		// GetS2 reflects each change on the next call.
		PackageInfo cInfo = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.obsavik.food");
		cInfo.signatures = null;
		// With no signatures GetS2 gives null.
		assertNull(MainActivity.GetS2());
		byte[] aCert = { 1, 2, 3, 4 };
		// With two signatures only the first counts: the expected value is the SHA-1 digest of the
		// first certificate's bytes, Base64-encoded with Base64.DEFAULT.
		cInfo.signatures = new Signature[] { new Signature(aCert), new Signature(new byte[] { 9 }) };
		String szExpected = Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(aCert), Base64.DEFAULT);
		assertEquals(szExpected, MainActivity.GetS2());

		// DisplayDialog shows only the message, as a long toast; the title is not part of the
		// toast text.
		MainActivity.DisplayDialog("title", "message");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("message", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
