package com.landicorp.android.eptapi.utils;

/**
 * Holds an int that a callee writes back, as an out parameter.
 */
public class IntegerBuffer {

	private int data;

	public IntegerBuffer() {
	}

	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}
}
