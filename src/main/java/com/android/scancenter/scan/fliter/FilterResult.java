package com.android.scancenter.scan.fliter;

/**
 * A device filter's verdict on a device it accepts: the device, and whether the scan stops after
 * delivering it.
 */
public class FilterResult<T> {
    private final T data;
    private final boolean stopScan;

    public FilterResult(T data, boolean stopScan) {
        this.data = data;
        this.stopScan = stopScan;
    }

    public T getData() {
        return data;
    }

    public boolean shouldStopScan() {
        return stopScan;
    }
}
