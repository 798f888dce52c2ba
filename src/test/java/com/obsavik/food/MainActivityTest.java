package com.obsavik.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameHarness
{
	/**
	 * Robolectric ends the GL thread right after onDestroy, where Android gives it the time to run
	 * what onDestroy queued; this plays that part by waiting for the queue's release there.
	 */
	private static class WaitForTheGlThreadOnDestroy implements Application.ActivityLifecycleCallbacks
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

	@Test
	public void lifecycleReachesNativeOnTheGlThreadAndDestroyClearsTheStatics() throws Exception
	{
		NativeGame.Call cResolution = awaitNative("SetScreenResolution");
		assertTrue((Integer) cResolution.args.get(0) > (Integer) cResolution.args.get(1));
		awaitNative("OnResumeNative");

		controller.pause().stop();
		awaitNative("OnPauseNative");
		activity.getApplication().registerActivityLifecycleCallbacks(new WaitForTheGlThreadOnDestroy());
		controller.destroy();
		awaitNative("ReleaseNative");

		List<String> cNames = nativeNames();
		cNames.retainAll(Arrays.asList("InitializeNative", "OnResumeNative", "OnPauseNative", "ReleaseNative"));
		assertEquals(Arrays.asList("InitializeNative", "OnResumeNative", "OnPauseNative", "ReleaseNative"), cNames);
		assertNull(MainActivity.GetActivity());
		assertNull(MainActivity.GetRenderer());
		assertNull(MainActivity.GetView());
	}
}
