package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

/**
 * Stand-in for one entry of a Play Games leaderboard: its rank, score and holder.
 */
public class LeaderboardScore
{
	private final long rank;
	private final long score;
	private final Player holder;

	public LeaderboardScore(long rank, long score, Player holder)
	{
		this.rank = rank;
		this.score = score;
		this.holder = holder;
	}

	public long getRank() { return rank; }
	public String getDisplayScore() { return String.valueOf(score); }
	public Player getScoreHolder() { return holder; }
	public String getScoreHolderDisplayName() { return holder.getDisplayName(); }
}
