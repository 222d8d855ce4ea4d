package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.InputStream;
import java.util.List;

/**
 * An HTTP request: method, headers, optional body, and connect and read timeouts.
 */
public interface HttpRequest extends Request {
    String method();

    List<NameValuePair> headers();

    void setHeaders(List<NameValuePair> headers);

    InputStream getContentStream();

    int readTimeout();

    int connectTimeout();
}
