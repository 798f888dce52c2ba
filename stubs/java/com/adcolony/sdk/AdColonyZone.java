package com.adcolony.sdk;

/**
 * Stand-in for an AdColony ad zone.
 */
public class AdColonyZone
{
	private final String m_szZoneId;

	AdColonyZone(String szZoneId)
	{
		m_szZoneId = szZoneId;
	}

	public String getZoneID()
	{
		return m_szZoneId;
	}
}
