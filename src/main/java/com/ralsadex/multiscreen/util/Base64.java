package com.ralsadex.multiscreen.util;

/**
 * Base64 for the remote-control XML: the API of android.util.Base64, handed on to it
 * (flag 2 = NO_WRAP).
 */
public class Base64 {
	/**
	 * Throws IllegalArgumentException on bad input, as android.util.Base64 does.
	 */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}

	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}
}
