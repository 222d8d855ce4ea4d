/*
 * Takes the reason string first on every method, unlike MtBluetoothLeScanner. Here stopScan
 * carries the full BlueTooth, BlueTooth.admin and Locate.once set, while the callback-only
 * startScan is unannotated. Scans that take filters and settings go through startScanWithFilters.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface MtBluetoothLeScanner2 {
    void startScan(String reason, ScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    void stopScan(String reason, ScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    void startScanWithFilters(String reason, List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    @RequiresPermission("BlueTooth.admin")
    void unregisterScanCallback(String reason, ScanCallback callback);

    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    void flushPendingScanResults(String reason, ScanCallback callback);

    /**
     * Returns an int like its MtBluetoothLeScanner counterpart. The filters and settings may be
     * null, but the PendingIntent may not.
     */
    @RequiresPermission(allOf = {"BlueTooth", "BlueTooth.admin", "Locate.once"})
    int startScanWithIntent(String reason, @Nullable List<ScanFilter> filters, @Nullable ScanSettings settings,
                            @NonNull PendingIntent callbackIntent);

    @RequiresPermission("BlueTooth.admin")
    void stopScanWithIntent(String reason, PendingIntent callbackIntent);
}
