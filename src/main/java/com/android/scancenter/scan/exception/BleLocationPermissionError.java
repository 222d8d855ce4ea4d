package com.android.scancenter.scan.exception;

/**
 * The location permission is not granted.
 */
public class BleLocationPermissionError extends Exception {
    public BleLocationPermissionError() {
        super("location permission denied");
    }
}
