package com.landicorp.android.eptapi.utils;

import java.util.Arrays;

public class BytesUtil {

	private BytesUtil() {
	}

	/**
	 * The length bytes of data from offset (fewer where data ends first).
	 */
	public static byte[] subBytes(byte[] data, int offset, int length) {
		int end = Math.min(data.length, offset + Math.max(length, 0));
		return Arrays.copyOfRange(data, Math.min(offset, end), end);
	}
}
