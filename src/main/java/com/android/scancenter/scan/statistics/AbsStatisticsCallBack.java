/*
 * Wraps a BleScanCallback so that each callback it overrides is passed unchanged to a delegate
 * fixed at construction, alongside a tag string. Subclasses can override single callbacks and call
 * super to keep the forwarding, and getDelegate hands back the wrapped callback.
 */
package com.android.scancenter.scan.statistics;

import androidx.annotation.NonNull;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;

import java.util.List;

public abstract class AbsStatisticsCallBack implements BleScanCallback {
  /**
   * Receives each forwarded call; assigned once in the constructor and never replaced.
   */
  protected final @NonNull BleScanCallback delegate;
  /**
   * Kept for subclasses as a protected field; none of the forwarding methods here read it.
   */
  protected final @NonNull String statisticsTag;

  public AbsStatisticsCallBack(@NonNull BleScanCallback callBack, @NonNull String tag) {
    delegate = callBack;
    statisticsTag = tag;
  }

  @Override
  public void onDeviceOnMainThread(@NonNull BleDevice bleDevice) {
    delegate.onDeviceOnMainThread(bleDevice);
  }

  @Override
  public void onBatchResult(List<BleDevice> devices) {
    delegate.onBatchResult(devices);
  }

  @Override
  public void onDeviceFound(@NonNull BleDevice device) {
    delegate.onDeviceFound(device);
  }

  @Override
  public void onScanError(Exception e) {
    delegate.onScanError(e);
  }

  @NonNull
  public BleScanCallback getDelegate() {
    return delegate;
  }

  @Override
  public void onStart(boolean isStart) {
    delegate.onStart(isStart);
  }
}
