/*
 * Stores the status code and header list beside the result and error kept by BasicResponse, and
 * returns them as given. DefaultHttpService passes status -100 with no result and no headers when
 * no answer arrived.
 */
package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.impl.BasicResponse;

import java.util.List;

public class BasicHttpResponse extends BasicResponse implements HttpResponse {

	private final int statusCode;
	private final List<NameValuePair> headers;

	public BasicHttpResponse(int statusCode, Object result, List<NameValuePair> headers, Object error) {
		super(result, error);
		this.statusCode = statusCode;
		this.headers = headers;
	}

	@Override
	public int statusCode() {
		return statusCode;
	}

	@Override
	public List<NameValuePair> headers() {
		return headers;
	}
}
