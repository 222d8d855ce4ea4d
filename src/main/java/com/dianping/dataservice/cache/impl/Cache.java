package com.dianping.dataservice.cache.impl;

/**
 * One cache row: key (K), body (V), timestamp or expiry in ms (T) and the headers as JSON (H).
 */
public class Cache {

	public final String key;
	public final byte[] data;
	public final long time;
	public final String headers;

	public Cache(String key, byte[] data, long time, String headers) {
		this.key = key;
		this.data = data;
		this.time = time;
		this.headers = headers;
	}
}
