package com.landicorp.android.eptapi.utils;

import java.nio.charset.Charset;

public class StringUtil {

	private static final Charset CHARSET = Charset.forName("GBK");

	private StringUtil() {
	}

	/**
	 * The string's bytes as the device service reads them (GBK), or null for null.
	 */
	public static byte[] toBytes(String text) {
		return text == null ? null : text.getBytes(CHARSET);
	}
}
