/*
 * Reports device sensors to a SensorSendingThread as delimited text. sendSensorList sends one
 * message marking which sensor types from 1 to TOTAL_LIST the device has. registSensor subscribes
 * one listener to eight sensor types. During each transmission interval, the listener stores only
 * the first reading of each type. When an event arrives after the interval has elapsed, it hands
 * over the collected string and resets the per-type flags. setThread must be called before
 * sendSensorList or before sensor events arrive.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.handlerdata;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.ralsadex.multiscreen.somatosensorycontrol.client.SensorSendingThread;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.Constant;
import com.ralsadex.multiscreen.somatosensorycontrol.utils.SensorEventStruct;

import java.util.List;

public class ObtainSensorData {

	private SensorManager mSensorManager = null;
	private SensorSendingThread mSendingThread = null;
	private SensorEventStruct mSensorEvent = null;

	/**
	 * This interval's readings concatenated in arrival order, or null when none are stored yet.
	 */
	private String sensorDataString = null;
	/**
	 * Start of the current interval, compared against SENSOR_DATA_TRANSMISSION_INTERVAL.
	 */
	private long startTime = 0;

	/* Sensor data flag used to judge whether need packaging */
	private boolean ACCFlag = true;
	private boolean LIGFlag = true;
	private boolean GYRFlag = true;
	private boolean MAGFlag = true;
	private boolean ORIFlag = true;
	private boolean PREFlag = true;
	private boolean PROFlag = true;
	private boolean TEMFlag = true;
	private boolean GRAFlag = true;
	private boolean LINFlag = true;
	private boolean POTFlag = true;
	private boolean AMBFlag = true;
	private boolean RELFlag = true;

	public ObtainSensorData(SensorManager mManager) {
		mSensorManager = mManager;
		mSensorEvent = new SensorEventStruct();
	}

	public void setThread(SensorSendingThread thread) {
		mSendingThread = thread;
	}

	public void sendSensorList() {

		// Indexed by type minus 1. Slots of absent types keep DEFAULT_NUM. Example: a device with
		// an accelerometer (type 1) and a gyroscope (type 4) gets 1 in slot 0 and 4 in slot 3.
		int[] sensorList = new int[Constant.Sensor.TOTAL_LIST];

		for (int i = 0; i < Constant.Sensor.TOTAL_LIST; i++) {
			sensorList[i] = Constant.Sensor.DEFAULT_NUM;
		}

		List<Sensor> allsensor = mSensorManager.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : allsensor) {
			int type = sensor.getType();
			/* Only sensor types 1..13 fit into the list */
			if (type >= 1 && type <= Constant.Sensor.TOTAL_LIST) {
				sensorList[type - 1] = type;
			}
		}

		mSendingThread.setData(listToString(sensorList));
	}

	/**
	 * Format: LIST_ID, then each of the TOTAL_LIST entries followed by the delimiter, then
	 * END_CHAR.
	 */
	public String listToString(int[] list) {
		/* Add sensor data's head by '1' */
		String sensorListStr = Integer.toString(Constant.Sensor.LIST_ID)
				+ Character.toString(Constant.Sensor.DELIMETER_CHAR);

		for (int i = 0; i < Constant.Sensor.TOTAL_LIST; i++) {
			sensorListStr = sensorListStr + Integer.toString(list[i])
					+ Character.toString(Constant.Sensor.DELIMETER_CHAR);
		}

		return sensorListStr + Character.toString(Constant.Sensor.END_CHAR);
	}

	public void registSensor() {
		// Resetting the clock here makes the first batch's interval count from registration.
		startTime = SystemClock.elapsedRealtime();
		// DEFAULT_DELAY (0) asks for the fastest rate. getDefaultSensor returns null for a sensor
		// the device lacks.
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_LIGHT), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_PRESSURE), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY), Constant.Sensor.DEFAULT_DELAY);
		mSensorManager.registerListener(sEventListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_TEMPERATURE), Constant.Sensor.DEFAULT_DELAY);
	}

	public void unRegistSensor() {
		// Removes this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(sEventListener);
	}

	SensorEventListener sEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// In this else-if chain, an event matches at most one branch. Later readings of an
			// already stored type in the same interval are dropped, not overwritten.
			if (ACCFlag == true && (event.sensor).getType() == Sensor.TYPE_ACCELEROMETER) {
				packageSensorEventData(event,Sensor.TYPE_ACCELEROMETER);
				ACCFlag = false;
			} else if (LIGFlag == true && (event.sensor).getType() == Sensor.TYPE_LIGHT) {
				packageSensorEventData(event,Sensor.TYPE_LIGHT);
				LIGFlag = false;
			} else if (GYRFlag == true && (event.sensor).getType() == Sensor.TYPE_GYROSCOPE) {
				packageSensorEventData(event,Sensor.TYPE_GYROSCOPE);
				GYRFlag = false;
			} else if (MAGFlag == true && (event.sensor).getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				packageSensorEventData(event,Sensor.TYPE_MAGNETIC_FIELD);
				MAGFlag = false;

			} else if (ORIFlag == true && (event.sensor).getType() == Sensor.TYPE_ORIENTATION) {
				packageSensorEventData(event,Sensor.TYPE_ORIENTATION);
				ORIFlag = false;
			} else if (PREFlag == true && (event.sensor).getType() == Sensor.TYPE_PRESSURE) {
				packageSensorEventData(event,Sensor.TYPE_PRESSURE);
				PREFlag = false;
			} else if (PROFlag == true && (event.sensor).getType() == Sensor.TYPE_PROXIMITY) {
				packageSensorEventData(event,Sensor.TYPE_PROXIMITY);
				PROFlag = false;
			} else if (TEMFlag == true && (event.sensor).getType() == Sensor.TYPE_TEMPERATURE) {
				packageSensorEventData(event,Sensor.TYPE_TEMPERATURE);
				TEMFlag = false;
			}

			// The interval is checked only when a sensor event arrives, so a batch goes out on the
			// first event after the interval ends. That event's own reading is already included.
			if (SystemClock.elapsedRealtime() - startTime >= Constant.Sensor.SENSOR_DATA_TRANSMISSION_INTERVAL) {
				mSendingThread.setData(sensorDataString);
				startTime = SystemClock.elapsedRealtime();
				// Clearing the string and raising the flags lets each type store one fresh reading
				// in the next interval.
				sensorDataString = null;
				ACCFlag = true;
				LIGFlag = true;
				GYRFlag = true;
				MAGFlag = true;
				ORIFlag = true;
				PREFlag = true;
				PROFlag = true;
				TEMFlag = true;
				GRAFlag = true;
				LINFlag = true;
				POTFlag = true;
				AMBFlag = true;
				RELFlag = true;
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Formats three values, the type, accuracy and timestamp into one record, and appends it to
	 * this interval's string.
	 */
	private void packageSensorEventData(SensorEvent event,int mSensorType) {

		String sData;
		// Only the first three values are read. A sensor with fewer values (light, proximity,
		// pressure, temperature report one) sends 0 for the missing ones.
		sData = mSensorEvent.dataToString(event.values[0], event.values.length > 1 ? event.values[1] : 0,
				event.values.length > 2 ? event.values[2] : 0, mSensorType,
				event.accuracy, event.timestamp);
		if (sensorDataString == null) {
			sensorDataString = sData;
		} else {
			sensorDataString += sData;
		}
	}
}
