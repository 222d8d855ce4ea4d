package com.dianping.nvtunnelkit.exception;

/**
 * Received bytes that do not form a valid frame.
 */
public class DataParseException extends Exception {
    public DataParseException(String message) {
        super(message);
    }
}
