package com.android.scancenter.scan.exception;

/**
 * The same scan request is already running.
 */
public class BleRepetitionScanRequestError extends Exception {
    public BleRepetitionScanRequestError() {
        super("repeated scan request");
    }
}
