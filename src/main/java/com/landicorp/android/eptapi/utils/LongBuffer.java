package com.landicorp.android.eptapi.utils;

/**
 * Used for the ID or length settings pointed.
 * It can be used to hold byRef object.
 * pay attention to Invoke the method must regard the length of pointer as the length
 * passed in by the parameters.
 */
public class LongBuffer {

	/**
	 * Mutable holder, so a callee can write a result back into an object the caller still
	 * references.
	 */
	private long value;

	/**
	 * constructor
	 */
	public LongBuffer() {
	}

	/**
	 * constructor
	 *
	 * @param value a long
	 */
	public LongBuffer(long value) {
		super();
		this.value = value;
	}
	
	/**
	 * get the real value
	 * value
	 */
	public long getValue() {
		return value;
	}

	/**
	 * setup the value to be referenced by pointer
	 * 
	 */
	public void setValue(long value) {
		this.value = value;
	}
}
