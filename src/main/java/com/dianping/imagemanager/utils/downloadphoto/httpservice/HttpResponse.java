package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.util.List;

/**
 * An HTTP response: status code and headers beside the result.
 */
public interface HttpResponse extends Response {
    int statusCode();

    List<NameValuePair> headers();
}
