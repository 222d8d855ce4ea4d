package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

/**
 * An HTTP request: method, optional body, headers and a timeout in ms (0: the service's default).
 */
public interface HttpRequest extends Request {

	String method();

	InputStream input();

	List<NameValuePair> headers();

	long timeout();

	/**
	 * Appends the given headers to the request's own.
	 */
	void addHeaders(List<NameValuePair> headers);
}
