package com.facebook;

/**
 * Stand-in for the Facebook access token: the login stand-in sets the current one.
 */
public class AccessToken
{
	private static volatile AccessToken s_cCurrent = null;
	private final String m_szToken;
	private final String m_szUserId;

	public AccessToken(String szToken, String szUserId)
	{
		m_szToken = szToken;
		m_szUserId = szUserId;
	}

	public static AccessToken getCurrentAccessToken()
	{
		return s_cCurrent;
	}

	public static void setCurrentAccessToken(AccessToken cToken)
	{
		s_cCurrent = cToken;
	}

	public String getToken()
	{
		return m_szToken;
	}

	public String getUserId()
	{
		return m_szUserId;
	}
}
