/*
 * Unchecked error for a non-2xx HTTP reply; statusCode keeps the raw code, for example 404.
 */
package com.meituan.banma.matrix.wifi.net.exception;

/**
 * Http错误
 */
public class HttpException extends FilterCatException {

    public int statusCode;

    public HttpException(String s, int statusCode) {
        super(s);
        this.statusCode = statusCode;
    }

}
