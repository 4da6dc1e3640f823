/*
 * Checks what the activity tells the engine at start. It then drives the GL view's callbacks by
 * hand, as no real surface exists, to check booting, stepping and input.
 */
package com.talvirio.rolypolyputt;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ActivityTest
{
	@Test
	public void startTellsTheEngineAboutThePhone()
	{
		assertEquals("[[SetAssetManager, " + activity.getAssets() + "]]", log("SetAssetManager"));
		assertEquals("[[SetSystemSucks, false]]", log("SetSystemSucks"));
		assertEquals("[[SetDeviceTypeToTablet, false]]", log("SetDeviceTypeToTablet"));
		// True because host() registered StoreStandIn before setup, so billing setup succeeded.
		assertEquals("[[CanMakePayments, true]]", log("CanMakePayments"));
		assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void aTabletScreenIsATablet()
	{
		// The xlarge screen qualifier makes the device a tablet.
		assertEquals("[[SetDeviceTypeToTablet, true]]", log("SetDeviceTypeToTablet"));
	}

	@Test
	public void frameLoopBootsOnceStepsAtTheGameRateAndRestartsItsClock()
	{
		GL2JNIView view = activity.mView;
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 470, 320);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		view.onDrawFrame(null);
		// 1000 ms at 60 steps a second gives due = 1000 * 60 / 1000 = 60, so 60 updates. Splitting
		// log's text on the name counts them.
		assertEquals(60, log("update").split("update").length - 1);

		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		// The 500 ms before the reset are dropped. The 50 ms after it give due = 50 * 60 / 1000 =
		// 3, so the total is 63 rather than 93.
		GL2JNIActivity.ResetTimer();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		view.onDrawFrame(null);
		assertEquals(63, log("update").split("update").length - 1);

		// The second surface reloads rather than boots, so boot appears once; the two draws come
		// from the two onDrawFrame calls.
		view.onSurfaceCreated(null, null);
		assertEquals("[[boot, 320, 470], [reshape, 470, 320], [draw], [draw], [reload]]", log("boot", "reshape", "draw", "reload"));
	}

	@Test
	public void touchAndTiltReachTheEngineInOrder() throws Exception
	{
		// The x of 10.7 is truncated to 10 by the int cast in onTouchEvent.
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.7f, 20, 0));
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 25, 0));
		activity.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, 2, 3}).build());
		// Waits until the tilt values appear, then checks the whole order, with the touches first.
		await("ProcessAccelerometer", "[1.0, 2.0, 3.0]");
		assertEquals("[[touchesBegin, 10, 20], [touchesMoved, 15, 25], [touchesEnded, 30, 40], [ProcessAccelerometer, 1.0, 2.0, 3.0]]",
				log("touchesBegin", "touchesMoved", "touchesEnded", "ProcessAccelerometer"));
	}
}
