package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost ad service: it keeps the locations whose interstitial is cached and
 * the one showing; no ad is fetched.
 */
public class Chartboost
{
	public static final Set<String> cached = new HashSet<String>();
	public static String showing = null;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {}
	public static void onCreate(Activity activity) {}
	public static void onStart(Activity activity) {}
	public static void onResume(Activity activity) {}
	public static void onPause(Activity activity) {}
	public static void onStop(Activity activity) {}
	public static void onDestroy(Activity activity) {}

	public static void cacheInterstitial(String location)
	{
		cached.add(location);
	}

	public static void showInterstitial(String location)
	{
		if (cached.contains(location))
			showing = location;
	}

	// Closes the interstitial that is showing, if any, and answers whether it did.
	public static boolean onBackPressed()
	{
		boolean closed = showing != null;
		showing = null;
		return closed;
	}
}
