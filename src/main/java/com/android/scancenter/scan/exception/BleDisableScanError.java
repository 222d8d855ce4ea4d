package com.android.scancenter.scan.exception;

/**
 * The scan could not start: the adapter is off or has no LE scanner (null where not known).
 */
public class BleDisableScanError extends Exception {
    public BleDisableScanError(boolean adapterEnabled, Boolean hasLeScanner) {
        super("scan disabled, adapter enabled: " + adapterEnabled + ", le scanner: " + hasLeScanner);
    }
}
