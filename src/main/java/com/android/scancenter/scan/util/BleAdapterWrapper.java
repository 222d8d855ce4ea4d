/*
 * Guards Bluetooth adapter and LE scanner calls behind null and enabled checks, so callers get
 * false, null or a quiet return instead of calling a missing or switched-off adapter. The adapter
 * is fixed at construction, either passed in or created from a tag, while the LE scanner is
 * fetched from it again on each call rather than cached. stopScan and stopLeScan take the same
 * callback object that startScan or startLeScan was given.
 */
package com.android.scancenter.scan.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.List;
import java.util.Set;

public class BleAdapterWrapper {
  private final @Nullable MtBluetoothAdapter adapter;

  /**
   * The passed adapter is ignored; a privacy-wrapped adapter is created instead.
   */
  @Deprecated
  public BleAdapterWrapper(@Nullable BluetoothAdapter adapter) {
    this.adapter = Privacy.createBluetoothAdapter("lib-blescan");
  }

  public BleAdapterWrapper(@Nullable MtBluetoothAdapter adapter) {
    this.adapter = adapter;
  }

  public BleAdapterWrapper(@Nullable String tag) {
    // The tag goes to the privacy factory; the adapter it returns may be null, which every method
    // below checks before use.
    this.adapter = Privacy.createBluetoothAdapter(tag);
  }

  @Nullable
  private MtBluetoothLeScanner getLeScanner() {
    return adapter != null ? adapter.getBluetoothLeScanner() : null;
  }

  @Deprecated
  @Nullable
  public Set<BluetoothDevice> getBondedDevices() {
    if (hasAdapter()) {
      return adapter.getBondedDevices();
    }
    return null;
  }

  @Nullable
  public BluetoothDevice getRemoteDevice(@Nullable String address) {
    // Null and empty addresses are rejected before they reach the adapter.
    if (TextUtils.isEmpty(address)) {
      return null;
    }
    return adapter != null ? adapter.getRemoteDevice(address) : null;
  }

  public boolean hasAdapter() {
    return adapter != null;
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public boolean hasLeScanner() {
    return getLeScanner() != null;
  }

  /**
   * adapter 不为空并且状态打开
   */
  public boolean isAdapterEnabled() {
    return adapter != null && adapter.isEnabled();
  }

  public boolean isBluetoothEnabled() {
    if (adapter == null) {
      return false;
    } else {
      // Unlike isAdapterEnabled, this compares the reported state with STATE_ON, so transitional
      // states such as turning on or turning off count as not enabled.
      return adapter.getState() == BluetoothAdapter.STATE_ON;
    }
  }

  @RequiresApi(VERSION_CODES.LOLLIPOP)
  public boolean isOffloadedScanBatchingSupported() {
    if (adapter == null) {
      return false;
    } else {
      return adapter.isOffloadedScanBatchingSupported();
    }
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public boolean startScan(
      @NonNull List<ScanFilter> filters,
      @NonNull ScanSettings settings,
      @NonNull ScanCallback scanCallback) {
    final MtBluetoothLeScanner bluetoothLeScanner = getLeScanner();
    // Returns false without starting anything when the adapter is off or has no LE scanner; true
    // only means the request was handed to the scanner.
    if (isAdapterEnabled() && bluetoothLeScanner != null) {
      bluetoothLeScanner.startScan(filters, settings, scanCallback);
      return true;
    }
    return false;
  }

  @TargetApi(VERSION_CODES.LOLLIPOP)
  public void stopScan(@NonNull ScanCallback scanCallback) {
    if (!isAdapterEnabled()) {
      return;
    }
    final MtBluetoothLeScanner bluetoothLeScanner = getLeScanner();
    // Both the enabled flag and the STATE_ON state must hold; an exception from unregistering is
    // logged under the tag ble and swallowed, so it does not reach the caller.
    if (bluetoothLeScanner != null && isBluetoothEnabled()) {
      try {
        bluetoothLeScanner.unregisterScanCallback(scanCallback);
      } catch (Exception e) {
        Log.e("ble", " " + e.getMessage());
      }
    }
  }

  public boolean startLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
    // Short-circuits: the adapter's startLeScan runs only when isAdapterEnabled is true, which
    // also rules out a null adapter.
    return isAdapterEnabled() && this.adapter.startLeScan(callback);
  }

  public void stopLeScan(@NonNull BluetoothAdapter.LeScanCallback callback) {
    try {
      // Unlike stopScan, this does not require the adapter to be enabled; exceptions are printed
      // and swallowed.
      if (this.adapter != null) {
        this.adapter.stopLeScan(callback);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
