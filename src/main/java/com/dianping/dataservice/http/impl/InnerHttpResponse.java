package com.dianping.dataservice.http.impl;

import com.dianping.dataservice.http.HttpResponse;

/**
 * A response that names the channel it came through (the mapi service logs it instead of "http").
 */
public interface InnerHttpResponse extends HttpResponse {

	String source();
}
