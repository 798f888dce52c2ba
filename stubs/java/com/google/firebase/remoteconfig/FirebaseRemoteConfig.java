/*
 * Config held in memory: getLong reads the activated values first, then the XML defaults, and
 * gives 0 when a value is missing or unparsable.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config: defaults come from the app's XML defaults map; fetch
 * brings the stand-in config server's values (none unless a test sets them), and
 * activateFetched makes the last fetch active.
 */
public class FirebaseRemoteConfig
{
	/** Test seams: the config server's values, and whether a fetch fails. */
	public static final Map<String, String> serverValues = new ConcurrentHashMap<String, String>();
	public static volatile boolean failFetch = false;

	private static final FirebaseRemoteConfig s_cInstance = new FirebaseRemoteConfig();
	private final Map<String, String> m_cDefaults = new HashMap<String, String>();
	private Map<String, String> m_cFetched = null;
	private Map<String, String> m_cActive = new HashMap<String, String>();

	public static FirebaseRemoteConfig getInstance()
	{
		return s_cInstance;
	}

	public synchronized void setDefaults(int nResourceId)
	{
		m_cDefaults.clear();
		XmlResourceParser cParser = ActivityThread.currentApplication().getResources().getXml(nResourceId);
		try {
			String szTag = null, szKey = null;
			for (int nEvent = cParser.getEventType(); nEvent != XmlPullParser.END_DOCUMENT; nEvent = cParser.next()) {
				if (nEvent == XmlPullParser.START_TAG) {
					szTag = cParser.getName();
				} else if (nEvent == XmlPullParser.END_TAG) {
					szTag = null;
				} else if (nEvent == XmlPullParser.TEXT && "key".equals(szTag)) {
					szKey = cParser.getText();
				} else if (nEvent == XmlPullParser.TEXT && "value".equals(szTag)) {
					m_cDefaults.put(szKey, cParser.getText());
				}
			}
		} catch (XmlPullParserException | IOException e) {
			throw new IllegalArgumentException("bad defaults map", e);
		} finally {
			cParser.close();
		}
	}

	/**
	 * Completes at once with no network and no cache expiry, unlike the real fetch, which honours
	 * a cache expiration; failFetch makes the task fail instead.
	 */
	public synchronized Task<Void> fetch()
	{
		if (failFetch) {
			return new Task<Void>(new IOException("config server unreachable"));
		}
		m_cFetched = new HashMap<String, String>(serverValues);
		return new Task<Void>(null);
	}

	public synchronized boolean activateFetched()
	{
		if (m_cFetched == null) {
			return false;
		}
		m_cActive = m_cFetched;
		m_cFetched = null;
		return true;
	}

	public synchronized long getLong(String szKey)
	{
		String szValue = m_cActive.containsKey(szKey) ? m_cActive.get(szKey) : m_cDefaults.get(szKey);
		try {
			return szValue == null ? 0 : Long.parseLong(szValue.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
