package com.android.scancenter.scan.exception;

/**
 * The platform reported a scan failure (ScanCallback.onScanFailed).
 */
public class BleScanCallBackException extends Exception {
    public BleScanCallBackException(int errorCode) {
        super("scan failed, error code " + errorCode);
    }
}
