/*
 * Small helpers for collections and strings. They merge SparseIntArray counts, join and split
 * strings, and test lists, arrays and collections for null-or-empty.
 */
package com.dianping.util;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CollectionUtils {
	/**
	 * Adds each src count into dst, where a key missing from dst counts as 0; for example, dst
	 * {3:2} merged with src {3:5, 7:1} becomes {3:7, 7:1}.
	 */
	public static void mergeCounts(SparseIntArray dst, SparseIntArray src) {
		int i = 0;
		int size = src.size();

		int key;
		while (i < size) {
			key = src.keyAt(i);
			dst.put(key, src.get(key) + dst.get(key));
			i++;
		}

	}

	/**
	 * A null or empty list gives "". For example, ["a","b"] with "," is built as "a,b," and then
	 * trimmed to "a,b".
	 */
	public static String join(List<String> elements, String splitter) {
		if (elements == null || elements.size() == 0) {
			return "";
		}

		StringBuilder stringBuilder = new StringBuilder();
		for (String element : elements) {
			stringBuilder.append(element);
			stringBuilder.append(splitter);
		}
		String result = stringBuilder.toString();

		// drop the trailing splitter
		return result.substring(0, result.length() - String.valueOf(splitter).length());
	}

	/**
	 * A null input gives null rather than an empty list. Otherwise the result is a new, modifiable
	 * ArrayList.
	 */
	public static ArrayList<String> splitToList(String elements, String splitter) {
		if (elements == null) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(Arrays.asList(split(elements, splitter)));
		return result;
	}

	public static <T> boolean isListEmpty(List<T> elements) {
		return elements == null || elements.isEmpty();
	}

	public static <T> boolean isArrayEmpty(T[] objects) {
		return objects == null || objects.length == 0;
	}

	public static boolean isCollectionNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static <T> boolean isArrayNotEmpty(T[] objects) {
		return objects != null && objects.length > 0;
	}

	/**
	 * The splitter is a regular expression passed to String.split, so "." must be written as
	 * "\\.", and trailing empty strings are dropped.
	 */
	public static String[] split(String elements, String splitter) {
		if (elements == null) {
			return null;
		}
		return elements.split(splitter);

	}
}
