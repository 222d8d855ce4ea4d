/*
 * Returns the smallest value of a non-empty float array, scanning once and keeping the first
 * minimum found.
 */
package com.dianping.util;

public final class ArrayUtils {

	public static float minValue(float[] array) {
		final int length = array.length;
		int minIndex = 0;
		for (int i = 1; i < length; i++) {
			if (array[minIndex] > array[i]) {
				minIndex = i;
			}
		}
		return (array[minIndex]);
	}

}
