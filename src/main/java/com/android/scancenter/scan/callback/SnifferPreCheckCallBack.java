/*
 * Wraps another BleScanCallback and hands every scan event to it unchanged, on whatever thread
 * called the wrapper, so it behaves exactly like the wrapped callback. getDelegate returns the
 * wrapped instance.
 */
package com.android.scancenter.scan.callback;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

@Deprecated
public class SnifferPreCheckCallBack implements BleScanCallback {

    /**
     * The callback that every override forwards to; it is set once at construction and never
     * replaced.
     */
    @NonNull
    private final BleScanCallback delegate;

    @NonNull
    private final String label;

    public SnifferPreCheckCallBack(@NonNull BleScanCallback delegate, @NonNull String label) {
        this.delegate = delegate;
        this.label = label;
    }

    @Override
    public void onDeviceOnMainThread(@NonNull BleDevice bleDevice) {
        delegate.onDeviceOnMainThread(bleDevice);
    }

    @Override
    public void onScanError(Exception e) {
        delegate.onScanError(e);
    }

    @Override
    public void onBatchResult(List<BleDevice> outDevices) {
        delegate.onBatchResult(outDevices);
    }

    @Override
    public void onStart(boolean success) {
        delegate.onStart(success);
    }

    @Override
    public void onDeviceFound(@NonNull BleDevice bleDevice) {
        delegate.onDeviceFound(bleDevice);
    }

    /**
     * Returns the same instance that was given to the constructor, so callers can unwrap it.
     */
    @NonNull
    public BleScanCallback getDelegate() {
        return delegate;
    }
}
