/*
 * HTTP data service that also manages a cache: clear it, store a response with a timestamp, remove
 * an entry, and check validity against a time.
 */
package com.dianping.dataservice.cache;

import com.dianping.dataservice.DataService;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpResponse;

public interface CacheService extends DataService<HttpRequest, HttpResponse> {

	void clear();

	boolean store(Request request, HttpResponse response, long timestamp);

	void remove(Request request);

	boolean isValid(Request request, long time);

}
