package com.dianping.dataservice.mapi.impl;

import com.dianping.util.Log;

/**
 * Logs an answer body that could not be decoded; returns whether it was logged.
 */
class HttpRequestInfoLogger {

	private static final String TAG = "mapi";
	private static final int MAX_LOGGED = 256;

	static boolean log(byte[] data) {
		if (data == null || !Log.isLoggable(Log.ERROR)) {
			return false;
		}
		int n = Math.min(data.length, MAX_LOGGED);
		StringBuilder sb = new StringBuilder("undecodable body (" + data.length + " bytes):");
		for (int i = 0; i < n; i++) {
			sb.append(' ').append(Integer.toHexString(data[i] & 0xFF));
		}
		Log.error(TAG, sb.toString());
		return true;
	}
}
