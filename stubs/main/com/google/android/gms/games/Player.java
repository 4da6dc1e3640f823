package com.google.android.gms.games;

/**
 * Stand-in for a Play Games player: an id and a display name.
 */
public class Player
{
	private final String id;
	private final String name;

	public Player(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public String getPlayerId() { return id; }
	public String getDisplayName() { return name; }
}
