/*
 * Passes error messages straight to android.util.Log.e; the class cannot be instantiated.
 */
package com.landicorp.android.eptapi.utils;

public class Log {

	private Log() {
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
