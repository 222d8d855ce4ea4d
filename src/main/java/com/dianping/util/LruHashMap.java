/*
 * HashMap that bounds its size by keeping keys in the order they were put and removing the
 * earliest ones; reads leave that order unchanged.
 */
package com.dianping.util;

import java.util.HashMap;
import java.util.Map;

public class LruHashMap<K, V> extends HashMap<K, V> {
	private java.util.LinkedList<K> order;
	private int capacity;

	public LruHashMap(int initialCapacity) {
		super(initialCapacity);
		order = new java.util.LinkedList<K>();
		capacity = initialCapacity;
	}

	public V put(K key, V value) {
		if (order.size() >= capacity)
			super.remove(order.removeFirst());

		order.add(key);
		return super.put(key, value);
	}

	public void putAll(Map<? extends K, ? extends V> map) {
		int size = map.size();
		// A batch at least as large as capacity removes nothing; its entries are added only while
		// room remains.
		if (size >= capacity) {
			for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
				if (order.size() < capacity) {
					order.add(e.getKey());
					super.put(e.getKey(), e.getValue());
				} else {
					break;
				}
			}
		} else {
			// With capacity 5, four stored keys and a batch of two, this removes two keys, leaving
			// 2 + 2 below 5.
			while (order.size() + size >= capacity)
				super.remove(order.removeFirst());

			order.addAll(map.keySet());
			super.putAll(map);
		}
	}
}
