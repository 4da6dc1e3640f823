package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;

/**
 * Stand-in for the Play Games sign-in base activity: a sign-in the user starts signs one local
 * player in at once.
 */
public abstract class BaseGameActivity extends Activity
{
	private final GamesClient mGamesClient = new GamesClient();

	public GamesClient getGamesClient()
	{
		return mGamesClient;
	}

	public void beginUserInitiatedSignIn()
	{
		mGamesClient.connect(new Player("local-player", "Local Player"));
		onSignInSucceeded();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}
