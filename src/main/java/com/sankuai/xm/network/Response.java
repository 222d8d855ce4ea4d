package com.sankuai.xm.network;

import java.util.Map;

/**
 * What the scheduler hands a request's callback: the HTTP status, body and headers, or, for a
 * failure, the error code and message (error code 0 means the server answered 200, 201 or 204).
 */
public class Response {
    private final int statusCode;
    private final String body;
    private final Map<String, String> headers;
    private final int requestType;
    private final int errorCode;
    private final String errorMessage;

    public Response(int statusCode, String body, Map<String, String> headers, int requestType) {
        this(statusCode, body, headers, requestType, 0, null);
    }

    public Response(int statusCode, String body, Map<String, String> headers, int requestType, int errorCode, String errorMessage) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.requestType = requestType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
