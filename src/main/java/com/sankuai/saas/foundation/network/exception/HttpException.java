package com.sankuai.saas.foundation.network.exception;

import com.sankuai.meituan.retrofit2.Response;

/**
 * Thrown for a response whose HTTP status is not successful. It keeps the response so the error
 * report can read its status, headers and url.
 */
public class HttpException extends RuntimeException {

    private final int code;
    private final String message;
    private final transient Response<?> response;

    public HttpException(Response<?> response) {
        super("HTTP " + response.code() + " " + response.message());
        this.code = response.code();
        this.message = response.message();
        this.response = response;
    }

    /**
     * HTTP status code.
     */
    public int code() {
        return code;
    }

    /**
     * HTTP status message.
     */
    public String message() {
        return message;
    }

    public Response<?> response() {
        return response;
    }
}
