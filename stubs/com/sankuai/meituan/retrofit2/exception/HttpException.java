// Stand-in for the network library's HTTP error: thrown for a response whose status is not 2xx.
package com.sankuai.meituan.retrofit2.exception;

public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super("HTTP " + code + " " + message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
