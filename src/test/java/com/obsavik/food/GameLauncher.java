package com.obsavik.food;

import com.obsavik.standin.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs MainActivity under Robolectric as Android would, plays the GL host for a few
 * frames of a landscape surface, then closes the app. The engine stand-in prints each native call.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void run() throws Exception
	{
		ActivityController<MainActivity> cController = Robolectric.buildActivity(MainActivity.class).setup();
		NativeGame.await("OnResumeNative", 5000);
		OpenGLRenderer cRenderer = MainActivity.GetRenderer();
		cRenderer.onSurfaceCreated(null, null);
		cRenderer.onSurfaceChanged(null, 1920, 1080);
		for (int i = 0; i < 3; i++) {
			cRenderer.onDrawFrame(null);
		}
		cController.pause().stop();
		NativeGame.await("OnPauseNative", 5000);
		cController.get().getApplication().registerActivityLifecycleCallbacks(new GameHarness.WaitForTheGlThreadOnDestroy());
		cController.destroy();
		NativeGame.await("ReleaseNative", 5000);
	}
}
