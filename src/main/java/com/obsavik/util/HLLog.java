package com.obsavik.util;

import android.util.Log;

/**
 * The game's log: every message goes to android.util.Log, under the caller's tag or the game's
 * own.
 */
public class HLLog
{
	private static final String TAG = "HLabs";

	public static void d(String szMsg) { d(TAG, szMsg); }
	public static void d(String szTag, String szMsg) { Log.d(szTag, szMsg); }

	public static void v(String szMsg) { Log.v(TAG, szMsg); }

	public static void w(String szMsg) { Log.w(TAG, szMsg); }

	public static void e(String szMsg) { e(TAG, szMsg); }
	public static void e(String szTag, String szMsg) { Log.e(szTag, szMsg); }
}
