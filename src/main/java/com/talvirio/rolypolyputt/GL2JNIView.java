package com.talvirio.rolypolyputt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL surface that runs the engine: boots it on the first surface, reloads it when the GL
 * context was lost, steps it at a steady game rate and draws each frame. Touch and tilt reach the
 * engine on the GL thread.
 */
class GL2JNIView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	// Game steps per second
	private static final int RATE = 60;
	private final int width;
	private final int height;
	private boolean booted = false;
	// The clock's start and the steps run since then
	private long start;
	private long steps;

	public GL2JNIView(Context context, int width, int height)
	{
		super(context);
		this.width = width;
		this.height = height;
		setEGLContextClientVersion(2);
		setRenderer(this);
	}

	public void SetAccelerometer(final float x, final float y, final float z)
	{
		queueEvent(new Runnable() {
			public void run()
			{
				GL2JNILib.ProcessAccelerometer(x, y, z);
			}
		});
	}

	// Restarts the clock from now, so the time until now is not caught up.
	public void resetTimer()
	{
		start = SystemClock.uptimeMillis();
		steps = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int action = event.getActionMasked();
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		queueEvent(new Runnable() {
			public void run()
			{
				if (action == MotionEvent.ACTION_DOWN)
					GL2JNILib.touchesBegin(x, y);
				else if (action == MotionEvent.ACTION_MOVE)
					GL2JNILib.touchesMoved(x, y);
				else if (action == MotionEvent.ACTION_UP)
					GL2JNILib.touchesEnded(x, y);
			}
		});
		return true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (booted)
			GL2JNILib.reload();
		else
			GL2JNILib.boot(width, height);
		booted = true;
		resetTimer();
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		GL2JNILib.reshape(w, h);
	}

	public void onDrawFrame(GL10 gl)
	{
		long due = (SystemClock.uptimeMillis() - start) * RATE / 1000;
		for (; steps < due; steps++)
			GL2JNILib.update();
		GL2JNILib.draw();
	}
}
