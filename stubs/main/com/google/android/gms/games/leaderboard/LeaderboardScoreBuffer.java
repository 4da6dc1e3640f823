package com.google.android.gms.games.leaderboard;

import java.util.List;

/**
 * Stand-in for Play Games' buffer of loaded leaderboard entries; closing releases them.
 */
public class LeaderboardScoreBuffer
{
	private final List<LeaderboardScore> scores;

	public LeaderboardScoreBuffer(List<LeaderboardScore> scores)
	{
		this.scores = scores;
	}

	public int getCount() { return scores.size(); }
	public LeaderboardScore get(int index) { return scores.get(index); }
	public void close() { scores.clear(); }
}
