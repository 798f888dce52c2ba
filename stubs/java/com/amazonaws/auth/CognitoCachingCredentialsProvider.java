package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;

import java.util.UUID;

/**
 * Stand-in for the cloud identity service and its caching provider: a new identity is made here,
 * "<region>:<uuid>", and cached in the app's preferences.
 */
public class CognitoCachingCredentialsProvider
{
	private static final String PREFERENCES = "com.amazonaws.standin.identity";
	private static final String KEY = "identityId";
	private final SharedPreferences m_cPrefs;

	public CognitoCachingCredentialsProvider(Context cContext, String szIdentityPoolId, Regions eRegion)
	{
		m_cPrefs = cContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public synchronized String getIdentityId()
	{
		String szId = getCachedIdentityId();
		if (szId == null) {
			szId = "us-east-1:" + UUID.randomUUID();
			m_cPrefs.edit().putString(KEY, szId).commit();
		}
		return szId;
	}

	public String getCachedIdentityId()
	{
		return m_cPrefs.getString(KEY, null);
	}
}
