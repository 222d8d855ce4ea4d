/*
 * An HTTP answer adds its status code and response headers to the result and error of Response.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;

import java.util.List;

public interface HttpResponse extends Response {

	int statusCode();

	List<NameValuePair> headers();
}
