package com.android.scancenter.scan.exception;

/**
 * The request does not fit the scanner: a batch scan without a batch callback, or no batch support.
 */
public class BleIllegalTypeError extends Exception {
    public BleIllegalTypeError(String message) {
        super(message);
    }
}
