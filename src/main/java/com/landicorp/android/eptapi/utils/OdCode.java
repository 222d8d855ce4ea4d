/*
 * Produces one-dimensional code output from the path given at construction, either into a caller's
 * BytesBuffer or into a file, through an IODCode encoder created once per instance. Each public
 * method checks its arguments first, so bad input throws IllegalArgumentException or
 * NullPointerException before the encoder is called. Success is reported only when the encoder
 * returns RES_OK. Methods without an ecType parameter pass the type stored at construction, while
 * the WithEc variants use the given type for that call only and leave the stored one unchanged.
 */
package com.landicorp.android.eptapi.utils;

import android.text.TextUtils;

public class OdCode {

	static final int RES_OK = 0;
	public static final int EC_TYPE_0 = 0;
	public static final int EC_TYPE_1 = 1;
	public static final int EC_TYPE_2 = 2;
	public static final int EC_TYPE_3 = 3;
	public static final int EC_TYPE_4 = 4;
	public static final int EC_TYPE_5 = 5;
	public static final int EC_TYPE_6 = 6;
	public static final int EC_TYPE_7 = 7;
	public static final int EC_TYPE_8 = 8;
	public static final int EC_TYPE_9 = 9;

	private int ecType;
	private String path;
	private IODCode encoder;

	/**
	 * ecType is validated before anything is stored, so an out-of-range type fails construction
	 * instead of surfacing on a later call.
	 */
	public OdCode(int ecType, String path) {
		checkEcType(ecType);
		this.ecType = ecType;
		this.path = path;
		this.encoder = createEncoder();
	}

	public OdCode(String path) {
		this(EC_TYPE_8, path);
	}

	private static void checkEcType(int ecType) {
		if (ecType < EC_TYPE_0 || ecType > EC_TYPE_9)
			throw new IllegalArgumentException("ecType is not valid!");
	}

	private static void checkBuffer(BytesBuffer buffer) {
		if (buffer == null)
			throw new NullPointerException("buffer can't be null!");
	}

	private static void checkFilePath(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			throw new IllegalArgumentException("file patch can't be empty!");
		}
	}

	private IODCode createEncoder() {
		return new IODCode();
	}

	/**
	 * codeWidth must lie in 1 to 8 inclusive, so 8 passes while 0 or 9 throw. Both expected
	 * dimensions must be positive.
	 */
	private static void checkSizes(int codeWidth, int expectedWidth, int expectedHeight) {
		if (codeWidth <= 0 || codeWidth > 8) {
			throw new IllegalArgumentException("codeWidth must between 1 ~ 8.");
		}
		if (expectedWidth <= 0) {
			throw new IllegalArgumentException("expectedWidth must be grater than 0.");
		}
		if (expectedHeight <= 0) {
			throw new IllegalArgumentException("expectedWidth must be grater than 0.");
		}
	}

	public boolean encodeToBufferExpectedWithEc(int ecType, int codeWidth, int expectedWidth, int expectedHeight,
			BytesBuffer buffer) {
		checkEcType(ecType);
		checkBuffer(buffer);
		checkSizes(codeWidth, expectedWidth, expectedHeight);
		// The encoder's int result is only compared with RES_OK (0). Any other value makes the
		// method return false.
		int lenRet = encoder.create1DCodeWithExpectedWHBuff(buffer, ecType, codeWidth, expectedWidth, expectedHeight,
				path);
		return lenRet == RES_OK;
	}

	public boolean encodeToBufferExpected(int codeWidth, int expectedWidth, int expectedHeight, BytesBuffer buffer) {
		return encodeToBufferExpectedWithEc(ecType, codeWidth, expectedWidth, expectedHeight, buffer);
	}

	public boolean encodeToBufferWithEc(int ecType, BytesBuffer buffer) {
		checkEcType(ecType);
		checkBuffer(buffer);
		// Unlike the Expected variants, no size checks apply here, and the encoder receives only
		// the path, the type and the buffer.
		int lenRet = encoder.create1DCode(path, ecType, buffer);
		return lenRet == RES_OK;
	}

	public boolean encodeToBuffer(BytesBuffer buffer) {
		return encodeToBufferWithEc(ecType, buffer);
	}

	public boolean encodeToFileExpectedWithEc(int ecType, String filePath, int codeWidth, int expectedWidth,
			int expectedHeight) {
		checkEcType(ecType);
		// A null or empty filePath is rejected through TextUtils.isEmpty before any encoding.
		checkFilePath(filePath);
		checkSizes(codeWidth, expectedWidth, expectedHeight);
		int lenRet = encoder
				.create1DCodeWithExpectedWHFile(filePath, ecType, codeWidth, expectedWidth, expectedHeight,
						path);
		return lenRet == RES_OK;
	}

	public boolean encodeToFileExpected(String filePath, int codeWidth, int expectedWidth, int expectedHeight) {
		return encodeToFileExpectedWithEc(ecType, filePath, codeWidth, expectedWidth, expectedHeight);
	}
}
