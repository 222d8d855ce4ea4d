/*
 * Forwards each BLE scan call to an MtBluetoothLeScanner2 created in the constructor, always
 * passing the package name from construction as the first argument. Filters, settings, callbacks
 * and intents go through unchanged. Each method first checks the delegate for null. Without one,
 * the void methods do nothing and the PendingIntent start returns an internal scan failure code.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner;
import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner2;

import java.util.List;

/**
 * Android 5.0 以上蓝牙扫描代理类, 委托给 MtBluetoothLeScannerImpl2, 不可用时返回默认值。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MtBluetoothLeScannerImpl implements MtBluetoothLeScanner {

    /**
     * Not final, so every method checks it for null before forwarding.
     */
    private MtBluetoothLeScanner2 scanner;
    private final MtSystemCallManager systemCallManager;
    /**
     * Sent unchanged as the first argument on every delegated call.
     */
    private final String packageName;

    public MtBluetoothLeScannerImpl(@NonNull String packageName) {
        this.packageName = packageName;
        this.systemCallManager = new MtSystemCallManager();
        // Built eagerly, so calls on a new instance reach the delegate.
        this.scanner = new MtBluetoothLeScannerImpl2();
    }


    @Override
    @SuppressLint("MissingPermission")
    public void startScan(final List<ScanFilter> filters, final ScanSettings settings,
                          final ScanCallback callback) {
        // With no delegate the request is dropped silently, and the callback never gets a result
        // or a failure.
        if (this.scanner != null) {
            this.scanner.startScanWithFilters(packageName, filters, settings, callback);
        }
    }

    @Override
    public void unregisterScanCallback(final ScanCallback callback) {
        // Passes the callback to the delegate so it can drop that registration. Does nothing when
        // there is no delegate.
        if (this.scanner != null) {
            this.scanner.unregisterScanCallback(packageName, callback);
        }
    }

    @Override
    public void flushPendingScanResults(final ScanCallback callback) {
        // Asks the delegate to deliver results batched for this callback now, without waiting for
        // the batch to fill.
        if (this.scanner != null) {
            this.scanner.flushPendingScanResults(packageName, callback);
        }
    }

    /**
     * Starts a scan with no filters or settings through the delegate's own startScan, not through
     * startScanWithFilters with null arguments.
     */
    @SuppressLint("MissingPermission")
    public void startScan(final ScanCallback callback) {
        if (this.scanner != null) {
            this.scanner.startScan(packageName, callback);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void stopScanWithIntent(final PendingIntent callbackIntent) {
        // Needs API 26 at call sites. The intent should be the one given to startScanWithIntent
        // for the platform to find that scan.
        if (this.scanner != null) {
            this.scanner.stopScanWithIntent(packageName, callbackIntent);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void stopScan(final ScanCallback callback) {
        if (this.scanner != null) {
            this.scanner.stopScan(packageName, callback);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int startScanWithIntent(@Nullable final List<ScanFilter> filters,
                                     @Nullable final ScanSettings settings, @NonNull final PendingIntent callbackIntent) {
        // The platform returns 0 for a successful intent-based start, so a missing delegate shows
        // as a failure code, not as success.
        if (this.scanner == null) {
            return ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
        }
        return this.scanner.startScanWithIntent(packageName, filters, settings, callbackIntent);
    }
}
