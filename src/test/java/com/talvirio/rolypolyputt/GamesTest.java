/*
 * Checks the Games calls against the activity's games client: showing a screen, achievements and
 * scores, each of which needs a signed-in player.
 */
package com.talvirio.rolypolyputt;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GamesTest extends ActivityTest
{
	@Test
	public void showingAScreenSignsInFirst()
	{
		// With no player signed in, the call signs in and opens no screen; the next call, now
		// signed in, opens the leaderboards.
		GL2JNIActivity.ShowAchievements();
		assertEquals("[[GameCenterSignedIn, local-player]]", log("GameCenterSignedIn"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		GL2JNIActivity.ShowLeaderboards();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void achievementsAndScoresNeedASignedInPlayer()
	{
		GL2JNIActivity.GetOwnScore("course");
		GL2JNIActivity.GetLeaderboardRange("course", 1, 10, false);
		assertEquals("[[SetScoreRetrievalStatus, error], [SetScoreRetrievalStatus, error]]", log("SetScoreRetrievalStatus"));

		activity.beginUserInitiatedSignIn();
		// Progress of 0.5 unlocks nothing; progress of 1 unlocks the achievement.
		GL2JNIActivity.NotifyAchievementProgress("half-way", 0.5f);
		GL2JNIActivity.NotifyAchievementProgress("first-putt", 1);
		assertEquals("[first-putt]", activity.getGamesClient().unlockedAchievements.toString());

		ShadowGL2JNILib.record.clear();
		GL2JNIActivity.SubmitScoreToLeaderboard("course", 120);
		// After 120 and then 90, both own score and a range from rank 1 report 120 at rank 1. A
		// range from rank 2 finds no entry and only reports finished.
		GL2JNIActivity.SubmitScoreToLeaderboard("course", 90);
		GL2JNIActivity.GetOwnScore("course");
		GL2JNIActivity.GetLeaderboardRange("course", 1, 10, true);
		GL2JNIActivity.GetLeaderboardRange("course", 2, 10, false);
		assertEquals("[[AddGCScore, 1, 120, Local Player], [SetScoreRetrievalStatus, finished], [AddGCScore, 1, 120, Local Player], "
				+ "[SetScoreRetrievalStatus, finished], [SetScoreRetrievalStatus, finished]]", log("AddGCScore", "SetScoreRetrievalStatus"));
	}
}
