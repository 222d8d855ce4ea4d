package com.dianping.babel;

import java.util.Map;

/**
 * An answer as the babel cache holds it: result is the encoded archive, content the raw bytes as
 * they came. isValid tells whether a cached entry may answer its request.
 */
public class Response {

    private final int statusCode;
    private final byte[] result;
    private final Map<String, String> headers;
    private final byte[] content;
    private final Object error;
    private final boolean success;
    private final long serverTime;
    private boolean valid;

    public Response(int statusCode, byte[] result, Map<String, String> headers, byte[] content, Object error,
                    boolean success, long serverTime) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.content = content;
        this.error = error;
        this.success = success;
        this.serverTime = serverTime;
    }

    public int statusCode() {
        return statusCode;
    }

    public byte[] result() {
        return result;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getContent() {
        return content;
    }

    public Object error() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getServerTime() {
        return serverTime;
    }

    public boolean isValid() {
        return valid;
    }

    public Response setValid(boolean valid) {
        this.valid = valid;
        return this;
    }
}
