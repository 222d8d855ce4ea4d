/*
 * Checked exception that carries an integer error code alongside its message; callers give the
 * code explicitly or take 500 from the message-only constructor.
 */
package com.meituan.msi.bean;

public class ApiException extends Exception {

    static final int DEFAULT_ERROR_CODE = 500;

    private final int errorCode;
    private final String errorMessage;

    public ApiException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ApiException(String errorMessage) {
        super(errorMessage);
        this.errorCode = DEFAULT_ERROR_CODE;
        this.errorMessage = errorMessage;
    }

    public ApiException(int errorCode, String errorMessage, Throwable cause) {
        super(errorMessage,cause);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

}
