package com.ralsadex.multiscreen.somatosensorycontrol.utils;

public class SensorEventStruct {

	private String temString = null;

	public String dataToString(float x, float y, float z, int type,
			int accuracy, long timestamp) {
		temString = intToString(4) + charToString('@') + floatToString(x)
				+ charToString('@') + floatToString(y) + charToString('@')
				+ floatToString(z) + charToString('@') + intToString(type)
				+ charToString('@') + intToString(accuracy) + charToString('@')
				+ longToString(timestamp) + charToString('@')
				+ charToString('&');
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
