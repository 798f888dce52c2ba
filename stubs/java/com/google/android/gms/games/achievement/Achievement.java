package com.google.android.gms.games.achievement;

/**
 * Stand-in for one Play Games achievement as the stand-in service keeps it.
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String m_szId;
	int m_nState = STATE_REVEALED;
	int m_nSteps = 0;

	Achievement(String szId)
	{
		m_szId = szId;
	}

	public String getAchievementId()
	{
		return m_szId;
	}

	public int getState()
	{
		return m_nState;
	}

	public int getCurrentSteps()
	{
		return m_nSteps;
	}
}
