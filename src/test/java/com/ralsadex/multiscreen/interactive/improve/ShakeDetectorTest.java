/*
 * Feeds accelerometer readings through Robolectric's sensor manager to a ShakeDetector and records
 * each direction its listener reports. Resting gravity and a small tilt give nothing. A strong
 * spike along x in each direction gives one report each, and after stop no further reading is
 * reported.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	private SensorManager sensors;
	private Sensor accelerometer;

	/**
	 * Each reading is stamped with the current elapsed-realtime clock, so a SystemClock.sleep
	 * between calls spaces their timestamps apart.
	 */
	private void accelerate(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	@Test
	public void shakeIsReportedWithItsDirectionAndSmallMovesAreNot() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeDetector detector = new ShakeDetector(context);
		final List<Boolean> shakes = new ArrayList<Boolean>();
		detector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			public void onShake(boolean direction) {
				shakes.add(direction);
			}
		});
		detector.start();

		accelerate(0f, 0f, 9.8f);
		accelerate(1.5f, -1f, 9.3f);
		assertEquals(0, shakes.size());

		accelerate(-16f, 0f, 9.8f);
		// Robolectric's sleep advances its clock by 1.5 s, so the opposite spike is stamped well
		// after the first one.
		SystemClock.sleep(1500);
		accelerate(16f, 0f, 9.8f);
		// A spike toward negative x is reported as true, and one toward positive x as false.
		assertEquals(Arrays.asList(true, false), shakes);

		detector.stop();
		SystemClock.sleep(1500);
		accelerate(-16f, 0f, 9.8f);
		assertEquals(2, shakes.size());
	}
}
