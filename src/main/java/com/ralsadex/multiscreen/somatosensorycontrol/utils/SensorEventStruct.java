/*
 * Builds the text packet for one sensor reading from the Sensor constants. Each helper turns one
 * value into a string through the shared temString field.
 */
package com.ralsadex.multiscreen.somatosensorycontrol.utils;

public class SensorEventStruct {

	private String temString = null;

	public String dataToString(float x, float y, float z, int type,
			int accuracy, long timestamp) {
		temString = intToString(Constant.Sensor.DATA_ID) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ floatToString(x) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ floatToString(y) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ floatToString(z) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ intToString(type) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ intToString(accuracy) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ longToString(timestamp) + charToString(Constant.Sensor.DELIMETER_CHAR)
				+ charToString(Constant.Sensor.END_CHAR);
		return temString;
	}

	private String floatToString(float data) {
		temString = Float.toString(data);
		return temString;
	}

	private String intToString(int data) {
		temString = Integer.toString(data);
		return temString;
	}

	private String longToString(long data) {
		temString = Long.toString(data);
		return temString;
	}

	private String charToString(char data) {
		temString = Character.toString(data);
		return temString;
	}
}
