/*
 * Follows the activity from start to destroy and checks that the native lifecycle calls arrive in
 * order and that destroy clears MainActivity's static activity, renderer and view.
 */
package com.obsavik.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends GameHarness
{
	@Test
	public void lifecycleReachesNativeOnTheGlThreadAndDestroyClearsTheStatics() throws Exception
	{
		NativeGame.Call cResolution = awaitNative("SetScreenResolution");
		// The reported resolution is landscape: the first argument exceeds the second.
		assertTrue((Integer) cResolution.args.get(0) > (Integer) cResolution.args.get(1));
		awaitNative("OnResumeNative");

		controller.pause().stop();
		awaitNative("OnPauseNative");
		// Registered just before destroy so the callback waits for the queued ReleaseNative before
		// Robolectric ends the GL thread.
		activity.getApplication().registerActivityLifecycleCallbacks(new GameHarness.WaitForTheGlThreadOnDestroy());
		controller.destroy();
		awaitNative("ReleaseNative");

		List<String> cNames = nativeNames();
		// Every other native call is dropped so that only the order of these four is compared.
		cNames.retainAll(Arrays.asList("InitializeNative", "OnResumeNative", "OnPauseNative", "ReleaseNative"));
		assertEquals(Arrays.asList("InitializeNative", "OnResumeNative", "OnPauseNative", "ReleaseNative"), cNames);
		assertNull(MainActivity.GetActivity());
		assertNull(MainActivity.GetRenderer());
		assertNull(MainActivity.GetView());
	}
}
