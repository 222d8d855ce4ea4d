/*
 * Storage operations for cache rows keyed by URI, each holding bytes, a timestamp and headers
 * JSON, plus counting, validity checks and timestamp-based trimming.
 */
package com.dianping.dataservice.cache;

import com.dianping.dataservice.cache.impl.Cache;

public interface ICacheDBOperate {

	void clear();
	
	boolean insert(String uri, byte[] value, long timestamp, String headersJson);
	
	int update(String uri, byte[] value, long timestamp, String headersJson);

	boolean remove(String uri);

	Cache get(String uri);

	int count();

	long getTimestamp(String uri);

	boolean isValid(String uri, long time);

	long getTrimThreshold(int maxSize);

	int deleteBefore(long time);
}
