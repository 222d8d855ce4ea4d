/*
 * Holds one HTTP request's settings and its header list. Only the header list can change after
 * construction, and addHeaders replaces it with a merged copy instead of editing the current list.
 * The shorter constructors chain into the full one, which leaves timeout 0, no proxy and redirects
 * off.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.BasicRequest;

import java.io.InputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP request holding a method, an optional body stream, headers, a timeout, a proxy and a
 * redirect flag.
 */
public class BasicHttpRequest extends BasicRequest implements HttpRequest {

	public static final String GET = "GET";
	public static final String POST = "POST";

	private final String method;
	private final InputStream input;
	private List<NameValuePair> headers;
	private final long timeout;
	private final Proxy proxy;
	private final boolean allowRedirect;

	public BasicHttpRequest(String url, String method, InputStream input) {
		this(url, method, input, null);
	}

	public BasicHttpRequest(String url, String method, InputStream input, List<NameValuePair> headers) {
		// Timeout 0 leaves the choice to the service; DefaultHttpService uses its 30 s default for
		// any value not above 0.
		this(url, method, input, headers, 0, null, false);
	}

	public BasicHttpRequest(String url, String method, InputStream input, List<NameValuePair> headers, long timeout,
			Proxy proxy, boolean allowRedirect) {
		super(url);
		this.method = method;
		this.input = input;
		this.headers = headers;
		this.timeout = timeout;
		this.proxy = proxy;
		this.allowRedirect = allowRedirect;
	}

	@Override
	public String method() {
		return method;
	}

	@Override
	public InputStream input() {
		return input;
	}

	@Override
	public List<NameValuePair> headers() {
		return headers;
	}

	@Override
	public long timeout() {
		return timeout;
	}

	@Override
	public synchronized void addHeaders(List<NameValuePair> more) {
		if (more == null) {
			return;
		}
		// Builds a new list instead of adding to the current one, so a list given to the
		// constructor or returned earlier by headers() is not modified. A pair already present by
		// equals is skipped, including repeats within more itself: adding [a=1, b=2, b=2] to [a=1]
		// gives [a=1, b=2].
		List<NameValuePair> all = headers == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(headers);
		for (NameValuePair pair : more) {
			if (!all.contains(pair)) {
				all.add(pair);
			}
		}
		headers = all;
	}

	public Proxy proxy() {
		return proxy;
	}

	public boolean allowRedirect() {
		return allowRedirect;
	}

	@Override
	public String toString() {
		return method + ": " + super.toString();
	}
}
