package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.io.InputStream;
import java.util.List;

/**
 * An HTTP request: method, headers, optional body and connect timeout.
 */
public interface HttpRequest extends Request {
    String method();

    List<NameValuePair> headers();

    void setHeaders(List<NameValuePair> headers);

    InputStream getContentStream();

    int getContentLength();

    int connectTimeout();
}
