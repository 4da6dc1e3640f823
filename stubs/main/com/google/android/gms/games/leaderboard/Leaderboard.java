package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for a Play Games leaderboard's metadata; the activity reads none of it.
 */
public interface Leaderboard
{
}
