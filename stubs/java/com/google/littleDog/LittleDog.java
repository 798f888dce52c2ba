package com.google.littleDog;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for an unknown SDK's lifecycle hooks: it only records the hooks it is given.
 */
public class LittleDog
{
	/** The hooks called so far, such as "onCreate". */
	public static final List<String> calls = new ArrayList<String>();

	public static void onCreate(Activity cActivity)
	{
		calls.add("onCreate");
	}

	public static void onResume(Activity cActivity)
	{
		calls.add("onResume");
	}
}
