/*
 * Unchecked error carrying a code and message; getMessage() stays the fixed "API exception", so
 * read errorMessage instead.
 */
package com.meituan.banma.matrix.wifi.net.exception;

/**
 * Api错误
 */
public class ApiException extends FilterCatException {

    public int errorCode;
    public String errorMessage;

    public ApiException(int errorCode, String errorMessage) {
        super("API exception");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
