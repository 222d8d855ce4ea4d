package com.android.scancenter.scan.exception;

/**
 * Android 12's Bluetooth scan/connect permission check failed.
 */
public class BleAndroidSPermissionException extends Exception {
    public BleAndroidSPermissionException(String message) {
        super(message);
    }
}
