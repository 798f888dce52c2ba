package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Analytics: it records each event with its parameters.
 */
public class FirebaseAnalytics
{
	/** One logged event; params is null for an event without parameters. */
	public static final class Event
	{
		public final String name;
		public final Bundle params;

		Event(String szName, Bundle cParams)
		{
			name = szName;
			params = cParams;
		}
	}

	public static final List<Event> events = new CopyOnWriteArrayList<Event>();
	private static final FirebaseAnalytics s_cInstance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context cContext)
	{
		return s_cInstance;
	}

	public void logEvent(String szName, Bundle cParams)
	{
		events.add(new Event(szName, cParams));
	}
}
