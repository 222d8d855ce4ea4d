package com.android.scancenter.scan.exception;

/**
 * Too many scans started within the platform's window; the value is how long ago the oldest one was, in ms.
 */
public class BleScanTooFrequentException extends Exception {
    public BleScanTooFrequentException(long sinceOldestScanMillis) {
        super("scan started too frequently, oldest scan " + sinceOldestScanMillis + " ms ago");
    }
}
