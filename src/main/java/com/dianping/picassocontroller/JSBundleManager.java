/*
 * Keeps one process-wide table from bundle name to JS content, backed by a ConcurrentHashMap so
 * any thread can read and write it without extra locking.
 */
package com.dianping.picassocontroller;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class JSBundleManager {
	private static Map<String, String> map = new ConcurrentHashMap<>();

	public static Set<String> getKeys() {
		// Returns the map's live key view, so later puts show up in it.
		return map.keySet();
	}

	public static String get(String name) {
		return map.get(name);
	}

	public static boolean contains(String name) {
		return map.containsKey(name);
	}

	public static void put(String name, String content) {
		// A repeated name replaces the earlier content; a null name or content makes
		// ConcurrentHashMap throw NullPointerException.
		map.put(name, content);
	}
}
