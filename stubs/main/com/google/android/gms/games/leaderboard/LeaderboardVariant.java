package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play Games' leaderboard variants: the time span and collections the activity asks for.
 */
public interface LeaderboardVariant
{
	int TIME_SPAN_ALL_TIME = 2;
	int COLLECTION_PUBLIC = 0;
	int COLLECTION_SOCIAL = 1;
}
