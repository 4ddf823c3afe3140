package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.ArrayList;

/**
 * Detects a shake of the phone from the accelerometer and tells the registered listeners. The
 * direction is true when the phone was jerked to the left (previous), false to the right (next).
 */
public class ShakeDetector implements SensorEventListener {
	/** A change of acceleration (m/s2) between two readings above this is a shake. */
	private static final float SHAKE_THRESHOLD = 12f;
	/** Shakes closer together than this (ms) count as one. */
	private static final long SHAKE_INTERVAL = 1000;
	private Context mContext;
	private SensorManager mSensorManager;
	private ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	/**
	 * Null until the first reading. stop() resets it, so a reading taken after a restart is not
	 * compared with one taken before.
	 */
	private float[] mLast = null;
	/**
	 * Starting at -SHAKE_INTERVAL lets the first shake through right away.
	 */
	private long mLastShake = -SHAKE_INTERVAL;

	public interface OnShakeListener {
		public void onShake(boolean direction);
	}

	public ShakeDetector(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
		mLast = null;
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		// A duplicate registration is ignored, so each listener is called at most once per shake.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unregisterOnShakeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	/** Tells the user the shake was taken: a short vibration. */
	public void start_shake_tone() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
	}

	public void onSensorChanged(SensorEvent event) {
		// Copied because the values array belongs to the event, which the framework may reuse.
		float[] v = event.values.clone();
		if (mLast != null) {
			float dx = v[0] - mLast[0], dy = v[1] - mLast[1], dz = v[2] - mLast[2];
			long now = SystemClock.elapsedRealtime();
			// The test is on the change between two readings, so constant gravity cancels out: dx
			// -13 with dy and dz 0 gives 13 > 12.
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL) {
				mLastShake = now;
				// Iterates over a copy, so a listener may unregister inside onShake.
				for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners)) {
					// A negative dx means the x acceleration fell.
					listener.onShake(dx < 0);
				}
			}
		}
		mLast = v;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
