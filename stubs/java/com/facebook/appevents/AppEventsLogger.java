package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook app events logger: it records each event with its parameters.
 */
public class AppEventsLogger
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

	public static void activateApp(Application cApplication)
	{
	}

	public static AppEventsLogger newLogger(Context cContext)
	{
		return new AppEventsLogger();
	}

	public void logEvent(String szEventName)
	{
		events.add(new Event(szEventName, null));
	}

	public void logEvent(String szEventName, Bundle cParameters)
	{
		events.add(new Event(szEventName, cParameters));
	}
}
