/*
 * Keeps one in-memory player, a set of unlocked achievements and each leaderboard's best score per
 * player, and answers score loads from them.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Play Games client, kept in memory: the signed-in player, the unlocked
 * achievements and each leaderboard's best score per player. Loads answer at once.
 */
public class GamesClient
{
	public static final int STATUS_OK = 0;
	static final int STATUS_NOT_SIGNED_IN = 4;

	public final Set<String> unlockedAchievements = new HashSet<String>();
	public final Map<String, Map<Player, Long>> leaderboards = new HashMap<String, Map<Player, Long>>();
	private Player player;

	public void connect(Player player) { this.player = player; }
	public boolean isConnected() { return player != null; }
	public String getCurrentPlayerId() { return player.getPlayerId(); }

	public void unlockAchievement(String id)
	{
		unlockedAchievements.add(id);
	}

	public void submitScore(String leaderboardId, long score)
	{
		if (!leaderboards.containsKey(leaderboardId))
			leaderboards.put(leaderboardId, new HashMap<Player, Long>());
		Map<Player, Long> best = leaderboards.get(leaderboardId);
		if (!best.containsKey(player) || best.get(player) < score)
			best.put(player, score);
	}

	public Intent getAchievementsIntent() { return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"); }
	public Intent getAllLeaderboardsIntent() { return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"); }
	public Intent getSettingsIntent() { return new Intent("com.google.android.gms.games.SHOW_SETTINGS"); }

	/**
	 * The time span, collection and forceReload are ignored, unlike Play Games, which filters by
	 * span and collection.
	 */
	public void loadTopScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span, int collection, int maxResults, boolean forceReload)
	{
		load(listener, leaderboardId, maxResults, false);
	}

	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span, int collection, int maxResults, boolean forceReload)
	{
		load(listener, leaderboardId, maxResults, true);
	}

	// Ranks the best scores, highest first, and answers maxResults of them from the top or around
	// the signed-in player.
	private void load(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int maxResults, boolean centred)
	{
		List<Map.Entry<Player, Long>> ranked = new ArrayList<Map.Entry<Player, Long>>();
		if (leaderboards.containsKey(leaderboardId))
			ranked.addAll(leaderboards.get(leaderboardId).entrySet());
		ranked.sort(Map.Entry.<Player, Long>comparingByValue().reversed());
		int from = 0;
		for (int i = 0; centred && i < ranked.size(); i++)
			if (ranked.get(i).getKey() == player)
				from = Math.max(0, i - maxResults / 2);
		List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
		for (int i = from; i < ranked.size() && i < from + maxResults; i++)
			scores.add(new LeaderboardScore(i + 1, ranked.get(i).getValue(), ranked.get(i).getKey()));
		// The listener is called before the load returns, where Play Games answers asynchronously.
		listener.onLeaderboardScoresLoaded(isConnected() ? STATUS_OK : STATUS_NOT_SIGNED_IN, null, new LeaderboardScoreBuffer(scores));
	}
}
