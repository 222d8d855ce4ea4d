/*
 * Mirrors BluetoothLeScanner without any reason argument. Every method carries a permission label
 * except stopScan. Starting scans and flushing results are labelled BlueTooth, BlueTooth.admin and
 * Locate.once, while unregistering a callback and stopping an intent scan are labelled
 * BlueTooth.admin.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface MtBluetoothLeScanner {

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    void startScan(List<ScanFilter> filters, ScanSettings settings,
                   final ScanCallback callback);

    void stopScan(ScanCallback callback);

    @RequiresPermission("BlueTooth.admin")
    void unregisterScanCallback(ScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    void flushPendingScanResults(ScanCallback callback);

    /**
     * Returns an int status rather than void, and results go to the PendingIntent instead of a
     * ScanCallback.
     */
    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    int startScanWithIntent(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings,
                            @NonNull PendingIntent callbackIntent);

    @RequiresPermission("BlueTooth.admin")
    void stopScanWithIntent(PendingIntent callbackIntent);
}
