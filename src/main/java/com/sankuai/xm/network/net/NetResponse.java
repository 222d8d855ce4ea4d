/*
 * Mutable result of one call, filled by ServerInterceptor with status, body, elapsed time, content
 * type, first-value headers and an error code.
 */
package com.sankuai.xm.network.net;

import java.util.Map;

public class NetResponse {

    private String body;
    private String contentType;
    /**
     * Milliseconds measured around the HTTP call alone, not the whole interceptor chain.
     */
    private long elapsedTime;
    /**
     * Holds only the first value of each response header.
     */
    private Map<String, String> headers;
    private int statusCode;
    private int errorCode = -1;

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
