package com.meituan.android.mrn.exception;

/**
 * A failure on the native side of a page (a module or the container), handed to the React context
 * so that it reaches the page's exception handling.
 */
public class NativeModuleException extends RuntimeException {

    public NativeModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
