package com.landicorp.android.eptapi.utils;

/**
 * Holds a byte array that a callee writes back, as an out parameter.
 */
public class BytesBuffer {

	private byte[] data;

	public BytesBuffer() {
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
