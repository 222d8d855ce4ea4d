package com.android.scancenter.scan.exception;

/**
 * Location services are off, which a scan other than scan mode 2 needs.
 */
public class BleGPSDisableError extends Exception {
    public BleGPSDisableError() {
        super("location service disabled");
    }
}
