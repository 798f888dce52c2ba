package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Play Games achievements service: achievements are known by id with their
 * state; unlock unlocks, increment adds steps and leaves the achievement locked.
 */
public class Achievements
{
	public interface LoadAchievementsResult
	{
		AchievementBuffer getAchievements();
	}

	private final Map<String, Achievement> m_cAchievements = new ConcurrentHashMap<String, Achievement>();

	/** Test seam: makes an achievement known to the service, locked. */
	public Achievement define(String szId)
	{
		Achievement cAchievement = new Achievement(szId);
		m_cAchievements.put(szId, cAchievement);
		return cAchievement;
	}

	/** The achievement of that id, or null when the service does not know it. */
	public Achievement get(String szId)
	{
		return m_cAchievements.get(szId);
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient cClient, boolean bForceReload)
	{
		final AchievementBuffer cBuffer = new AchievementBuffer(m_cAchievements.values());
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public AchievementBuffer getAchievements() {
				return cBuffer;
			}
		});
	}

	public void unlock(GoogleApiClient cClient, String szId)
	{
		Achievement cAchievement = m_cAchievements.get(szId);
		if (cAchievement != null) {
			cAchievement.m_nState = Achievement.STATE_UNLOCKED;
		}
	}

	public void increment(GoogleApiClient cClient, String szId, int nSteps)
	{
		Achievement cAchievement = m_cAchievements.get(szId);
		if (cAchievement != null) {
			cAchievement.m_nSteps += nSteps;
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient cClient)
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
