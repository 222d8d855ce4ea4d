package com.android.scancenter.scan.exception;

/**
 * The privacy layer gives no Bluetooth adapter for the caller's token.
 */
public class BlePrivacyException extends Exception {
    public BlePrivacyException() {
        super("no bluetooth adapter for this token");
    }
}
