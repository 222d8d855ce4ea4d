/*
 * Pairs an HTTP status code and the response headers with the result and error objects kept by
 * BasicResponse; all values are fixed at construction and only returned afterwards.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.util.List;

public class BasicHttpResponse extends BasicResponse implements HttpResponse {

    private int statusCode;
    private List<NameValuePair> headers;

    public BasicHttpResponse(int aStatusCode, Object aResult, List<NameValuePair> aHeaders, Object aError) {
        super(aResult, aError);

        statusCode = aStatusCode;
        headers = aHeaders;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }
}
