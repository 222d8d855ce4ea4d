package com.meituan.msi.api;

/**
 * An API's own error: a type and a code, as the API defines them.
 */
public class Error implements IError {
    private final int errorType;
    private final int errorCode;

    public Error(int errorType, int errorCode) {
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    @Override
    public int getErrorType() {
        return errorType;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "Error{type=" + errorType + ", code=" + errorCode + "}";
    }
}
