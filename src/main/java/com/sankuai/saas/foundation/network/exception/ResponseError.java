/*
 * Unchecked exception that carries a numeric error code along with its message. transform turns
 * any Throwable into this one type, so error handlers can read a code from every failure.
 */
package com.sankuai.saas.foundation.network.exception;

public class ResponseError extends RuntimeException {
    public static final int SERVER_EXCEPTION = -1;
    public static final int SYSTEM_EXCEPTION = -2;
    public static final int NETWORK_EXCEPTION = -3;
    public static final int UNKNOWN_EXCEPTION = -4;
    private final int code;

    public ResponseError(String errorMessage) {
        this(UNKNOWN_EXCEPTION, errorMessage);
    }

    public ResponseError(int code, String errorMessage) {
        super(errorMessage);

        this.code = code;
    }

    public ResponseError(int code, String errorMessage, Throwable cause) {
        super(errorMessage, cause);

        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ResponseError transform(Throwable cause) {
        if (cause instanceof ResponseError) {
            // An existing ResponseError is returned unchanged, so its original code is kept rather
            // than reset to UNKNOWN_EXCEPTION.
            return (ResponseError) cause;
        } else {
            // Any other throwable becomes the cause, so its stack trace stays reachable; its
            // message may be null.
            return new ResponseError(UNKNOWN_EXCEPTION, cause.getMessage(), cause);
        }
    }
}
