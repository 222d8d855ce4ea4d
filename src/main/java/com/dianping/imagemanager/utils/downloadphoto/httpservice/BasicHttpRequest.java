/*
 * Holds one HTTP request's url, method, optional body stream, header list, timeout, proxy and
 * redirect flag. Each shorter constructor forwards to the seven-argument one, filling null, 0 or
 * false for whatever it lacks, and get and getWithRedirect build bodiless GET requests the same
 * way. Connect and read timeouts are read from the DPImageEnvironment singleton on every call
 * rather than from the stored timeout field. toString puts the method in front of the url kept by
 * BasicRequest.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import com.dianping.imagemanager.base.DPImageEnvironment;

import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

public class BasicHttpRequest extends BasicRequest implements HttpRequest {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_HEAD = "HEAD";

    private String method;
    private List<NameValuePair> headers;
    private InputStream body;
    private long timeout;
    private Proxy proxy;
    private boolean allowRedirect;

    public BasicHttpRequest(String url, String method, InputStream body) {
        this(url, method, body, null, 0);
    }

    @Override
    public void setHeaders(List<NameValuePair> headers) {
        // A null list leaves the current headers as they are. Otherwise the new pairs are appended
        // to the list already held, so passing [A] and then [B] gives [A, B]. When no list is held
        // yet, the caller's list object itself is kept, so later changes to it show up here.
        if (headers == null) {
            return;
        }
        if (this.headers != null) {
            this.headers.addAll(headers);
        } else {
            this.headers = headers;
        }
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers) {
        this(url, method, body, headers, 0);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout) {
        this(url, method, body, headers, timeout, null);
    }

    public BasicHttpRequest(String url, String method, InputStream body, List<NameValuePair> headers, long timeout, Proxy proxy) {
        this(url, method, body, headers, timeout, proxy, false);
    }

    public BasicHttpRequest(String url, String method, InputStream body,
                            List<NameValuePair> headers, long timeout, Proxy proxy, boolean allowRedirect) {
        super(url);
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.timeout = timeout;
        this.proxy = proxy;
        this.allowRedirect = allowRedirect;
    }

    public static HttpRequest get(String url) {
        return new BasicHttpRequest(url, METHOD_GET, null, null);
    }

    /**
     * Built with timeout 0 and no proxy; get always passes allowRedirect false through the
     * four-argument constructor instead.
     */
    public static HttpRequest getWithRedirect(String url, boolean allowRedirect) {
        return new BasicHttpRequest(url, METHOD_GET, null, null, 0, null, allowRedirect);
    }

    @Override
    public InputStream getContentStream() {
        return body;
    }

    @Override
    public int readTimeout() {
        // Looked up in the environment on each call, so a change there also affects requests that
        // were built earlier.
        return DPImageEnvironment.getInstance().readTimeout;
    }

    @Override
    public int connectTimeout() {
        return DPImageEnvironment.getInstance().connectTimeout;
    }

    public boolean getAllowRedirect() {
        return allowRedirect;
    }

    public Proxy getProxy() {
        return proxy;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public String method() {
        return method;
    }

    @Override
    public String toString() {
        return method + ": " + super.toString();
    }
}
