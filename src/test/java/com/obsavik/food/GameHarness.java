package com.obsavik.food;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.obsavik.standin.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs MainActivity as Android starts it (create, start, resume) with the engine stand-in loaded,
 * and destroys it after each test.
 */
public abstract class GameHarness
{
	/**
	 * Robolectric ends the GL thread at once after onDestroy, which can drop what onDestroy queued
	 * before the thread wakes; on a device the rest of the teardown gives it that time. This waits
	 * there for the queued ReleaseNative.
	 */
	static class WaitForTheGlThreadOnDestroy implements Application.ActivityLifecycleCallbacks
	{
		public void onActivityDestroyed(Activity cActivity)
		{
			try {
				NativeGame.await("ReleaseNative", 5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		public void onActivityCreated(Activity cActivity, Bundle cState) {}
		public void onActivityStarted(Activity cActivity) {}
		public void onActivityResumed(Activity cActivity) {}
		public void onActivityPaused(Activity cActivity) {}
		public void onActivityStopped(Activity cActivity) {}
		public void onActivitySaveInstanceState(Activity cActivity, Bundle cState) {}
	}

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame()
	{
		NativeGame.reset();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// App statics outlive a test: every test starts on a full battery.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void destroyGame()
	{
		if (MainActivity.GetActivity() != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The game closed and started again in the same installation. */
	protected void restartGame()
	{
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** The first native call of that name, waiting for the GL thread to make it. */
	public static NativeGame.Call awaitNative(String szName) throws InterruptedException
	{
		NativeGame.Call cCall = NativeGame.await(szName, 5000);
		assertNotNull("no native call " + szName, cCall);
		return cCall;
	}

	/** The names of the native calls so far, in order. */
	public static List<String> nativeNames()
	{
		List<String> cNames = new ArrayList<String>();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			cNames.add(cCall.name);
		}
		return cNames;
	}
}
