/*
 * Unchecked exception for the daxiang module that carries an integer error code alongside its
 * message.
 */
package com.sankuai.saas.store.biz.daxiang;

/**
 * Buss exception of daxiang module
 */
public class DaXiangException extends RuntimeException {

    private final int errorCode;

    private final String message;

    public DaXiangException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
