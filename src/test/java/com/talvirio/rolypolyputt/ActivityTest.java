package com.talvirio.rolypolyputt;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game as the start does, with the statics of earlier tests cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityTest
{
	ActivityController<GL2JNIActivity> controller;
	GL2JNIActivity activity;

	@Before
	public void startGame() throws Exception
	{
		ShadowGL2JNILib.reset();
		Chartboost.cached.clear();
		Chartboost.showing = null;
		GL2JNIActivity.gettingIAPList = false;
		ReflectionHelpers.setStaticField(GL2JNIActivity.class, "stopped", false);
		Start.host();
		controller = Robolectric.buildActivity(GL2JNIActivity.class).setup();
		activity = controller.get();
	}

	// The engine calls of those names, in call order, each as its name and arguments
	static String log(String... names)
	{
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (ShadowGL2JNILib.record) {
			for (Object[] call : ShadowGL2JNILib.record)
				if (Arrays.asList(names).contains(call[0]))
					found.add(call);
		}
		return Arrays.deepToString(found.toArray());
	}

	// Runs the main looper until the log of that name holds the text, for at most five seconds
	static void await(String name, String text) throws InterruptedException
	{
		for (int i = 0; i < 500 && !log(name).contains(text); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// Gives background work a moment, then runs what it posted to the main looper
	static void settle() throws InterruptedException
	{
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
