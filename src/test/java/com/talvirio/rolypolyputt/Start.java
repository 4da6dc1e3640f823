package com.talvirio.rolypolyputt;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;

import com.android.vending.billing.StoreStandIn;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, as the device, runs the game. The device gets an accelerometer and the
 * Play Store's billing service with two products; GL2JNIActivity is created, started and resumed;
 * a few frames are drawn as the GL thread would draw them (Robolectric makes no surface); and
 * what reached the engine stand-in is printed. Not part of the test suite: the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	// The host's part: the device's accelerometer and its Play Store.
	static void host() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		new StoreStandIn().add("coins", "Coins", "A bag of coins", "$0.99").add("gold", "Gold", "A chest of gold", "$4.99").register(app);
	}

	@Test
	public void run() throws Exception
	{
		host();
		GL2JNIActivity activity = Robolectric.buildActivity(GL2JNIActivity.class).setup().get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		activity.mView.onSurfaceCreated(null, null);
		activity.mView.onSurfaceChanged(null, metrics.widthPixels, metrics.heightPixels);
		for (int frame = 0; frame < 3; frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			activity.mView.onDrawFrame(null);
		}
		synchronized (ShadowGL2JNILib.record) {
			for (Object[] call : ShadowGL2JNILib.record)
				System.out.println(Arrays.deepToString(call));
		}
	}
}
