package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Play Games achievement buffer: the achievements a load answered.
 */
public class AchievementBuffer implements Iterable<Achievement>
{
	private final List<Achievement> m_cAchievements;

	AchievementBuffer(Collection<Achievement> cAchievements)
	{
		m_cAchievements = new ArrayList<Achievement>(cAchievements);
	}

	@Override
	public Iterator<Achievement> iterator()
	{
		return m_cAchievements.iterator();
	}

	/** Frees the answered data; the buffer is empty afterwards. */
	public void release()
	{
		m_cAchievements.clear();
	}
}
