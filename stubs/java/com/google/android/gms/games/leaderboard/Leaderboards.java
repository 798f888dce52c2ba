package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Play Games leaderboards service: it keeps the last score sent per leaderboard.
 */
public class Leaderboards
{
	/** The last score submitted to each leaderboard id. */
	public final Map<String, Long> scores = new ConcurrentHashMap<String, Long>();

	public void submitScore(GoogleApiClient cClient, String szLeaderboardId, long lScore)
	{
		scores.put(szLeaderboardId, lScore);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient cClient)
	{
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
