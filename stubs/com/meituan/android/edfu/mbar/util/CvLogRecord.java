// Stand-in for the MBar barcode engine's scan report record.
package com.meituan.android.edfu.mbar.util;

/**
 * The outcome of one scan page, as reported to the engine's statistics.
 */
public class CvLogRecord {
    private boolean mBarScanSuccess;
    private long scanDuration;
    private boolean detectSuccess;
    private String scanResult;

    public void setMBarScanSuccess(boolean success) {
        this.mBarScanSuccess = success;
    }

    public boolean isMBarScanSuccess() {
        return mBarScanSuccess;
    }

    public void setScanDuration(long scanDuration) {
        this.scanDuration = scanDuration;
    }

    public long getScanDuration() {
        return scanDuration;
    }

    public void setDetectSuccess(boolean detectSuccess) {
        this.detectSuccess = detectSuccess;
    }

    public boolean isDetectSuccess() {
        return detectSuccess;
    }

    public void setScanResult(String scanResult) {
        this.scanResult = scanResult;
    }

    public String getScanResult() {
        return scanResult;
    }
}
