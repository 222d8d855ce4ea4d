package com.dianping.nvtunnelkit.exception;

/**
 * A package that could not be sent: no connection, refused, or the write failed.
 */
public class SendException extends Exception {
    public SendException(String message) {
        super(message);
    }

    public SendException(String message, Throwable cause) {
        super(message, cause);
    }
}
