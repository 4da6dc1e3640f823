package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' listener of loaded leaderboard scores.
 */
public interface OnLeaderboardScoresLoadedListener
{
	void onLeaderboardScoresLoaded(int statusCode, Leaderboard leaderboard, LeaderboardScoreBuffer scores);
}
