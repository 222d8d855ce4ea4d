package com.android.scancenter.scan.exception;

/**
 * An unexpected failure while starting a scan.
 */
public class BleOtherException extends Exception {
    public BleOtherException(String message) {
        super(message);
    }
}
