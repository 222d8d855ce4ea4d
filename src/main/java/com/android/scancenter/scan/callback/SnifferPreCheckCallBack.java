package com.android.scancenter.scan.callback;

import android.support.annotation.NonNull;

import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

@Deprecated
public class SnifferPreCheckCallBack implements BleScanCallback {

    @NonNull
    private final BleScanCallback delegate;

    @NonNull
    private final String label;

    public SnifferPreCheckCallBack(@NonNull BleScanCallback delegate, @NonNull String label) {
        this.delegate = delegate;
        this.label = label;
    }

    @Override
    public void onReceivedResult(@NonNull BleDevice bleDevice) {
        delegate.onReceivedResult(bleDevice);
    }

    @Override
    public void onFailed(Exception e) {
        delegate.onFailed(e);
    }

    @Override
    public void onFinish(List<BleDevice> outDevices) {
        delegate.onFinish(outDevices);
    }

    @Override
    public void onStart(boolean success) {
        delegate.onStart(success);
    }

    @Override
    public void onThreadReceivedResult(@NonNull BleDevice bleDevice) {
        delegate.onThreadReceivedResult(bleDevice);
    }

    /**
     * Lets callers reach the original callback past this wrapper.
     */
    @NonNull
    public BleScanCallback getDelegate() {
        return delegate;
    }
}
