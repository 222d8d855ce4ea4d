package com.sankuai.saas.foundation.common.exception;

/** An IllegalStateException with an error code for the caller. */
public class ExIllegalStateException extends IllegalStateException {

    private final int code;

    public ExIllegalStateException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
