/*
 * Guards BLE scanning calls with MtSystemCallManager, using the caller's reason as the business id
 * for each permission check. Every call looks up the default adapter's scanner afresh; when there
 * is none, nothing runs and no permission is checked. Starting and flushing need the three
 * SCAN_PERMISSIONS, while stopping and unregistering need only ADMIN_PERMISSIONS. Only
 * startScanWithIntent reports an outcome; the other methods return nothing whether they ran or
 * not.
 */
package com.meituan.android.privacy.proxy;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.interfaces.MtBluetoothLeScanner2;

import java.util.List;

/**
 * 蓝牙扫描实现, 通过 MtSystemCallManager 鉴权后调用系统 BluetoothLeScanner; 无蓝牙或未授权时不扫描。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MtBluetoothLeScannerImpl2 implements MtBluetoothLeScanner2 {

    /**
     * Required to start scans, to flush results and to start intent scans; includes "Locate.once"
     * alongside the Bluetooth permissions.
     */
    private static final String[] SCAN_PERMISSIONS = {"BlueTooth", "BlueTooth.admin", "Locate.once"};
    /**
     * Enough to stop a scan or unregister a callback.
     */
    private static final String[] ADMIN_PERMISSIONS = {"BlueTooth.admin"};

    private final MtSystemCallManager systemCallManager = new MtSystemCallManager();

    /**
     * Null when the device has no Bluetooth adapter or the adapter gives no scanner. It is fetched
     * on every call rather than kept.
     */
    @Nullable
    private static BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * The scanner is looked up before the permission check, so a missing scanner returns early
     * without consulting the guard. The operation runs only when every listed permission is
     * granted, and the result cache is never used.
     */
    private void run(String key, String reason, String[] permissions, final ScannerCall call) {
        final BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            return;
        }
        systemCallManager.executeSystemCall(key, reason, permissions, new MtSystemCallManager.SystemCall<Void>() {
            @Override
            public Void call() {
                call.call(scanner);
                return null;
            }
        }, false);
    }

    /**
     * One scanner operation, handed the scanner that run has already found to be non-null.
     */
    private interface ScannerCall {
        void call(BluetoothLeScanner scanner);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startScan(String reason, final ScanCallback callback) {
        run("bluetooth.sScan", reason, SCAN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                scanner.startScan(callback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stopScan(String reason, final ScanCallback callback) {
        run("bluetooth.stScan", reason, ADMIN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                scanner.stopScan(callback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void startScanWithFilters(String reason, final List<ScanFilter> filters, final ScanSettings settings,
                                     final ScanCallback callback) {
        run("bluetooth.sScanWF", reason, SCAN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                scanner.startScan(filters, settings, callback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void unregisterScanCallback(String reason, final ScanCallback callback) {
        run("bluetooth.uSCallback", reason, ADMIN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                // Stops the scan for this callback, as stopScan does, but is checked under its own
                // key.
                scanner.stopScan(callback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void flushPendingScanResults(String reason, final ScanCallback callback) {
        run("bluetooth.fPSResults", reason, SCAN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                // Needs the full scan permissions, not just the admin one.
                scanner.flushPendingScanResults(callback);
            }
        });
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int startScanWithIntent(String reason, @Nullable final List<ScanFilter> filters,
                                   @Nullable final ScanSettings settings, @NonNull final PendingIntent callbackIntent) {
        // Looked up here directly rather than through run, because this method must return the
        // scanner's int result.
        final BluetoothLeScanner scanner = scanner();
        if (scanner == null) {
            // Without a scanner, reports SCAN_FAILED_INTERNAL_ERROR.
            return ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
        }
        Integer ret = systemCallManager.executeSystemCall("bluetooth.sScanWI", reason, SCAN_PERMISSIONS,
            new MtSystemCallManager.SystemCall<Integer>() {
            @Override
            public Integer call() {
                return scanner.startScan(filters, settings, callbackIntent);
            }
        }, false);
        // A denial also yields SCAN_FAILED_INTERNAL_ERROR, so a caller cannot tell it apart from a
        // missing scanner. Otherwise the scanner's own result is returned.
        return ret != null ? ret : ScanCallback.SCAN_FAILED_INTERNAL_ERROR;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void stopScanWithIntent(String reason, final PendingIntent callbackIntent) {
        run("bluetooth.stScanWI", reason, ADMIN_PERMISSIONS, new ScannerCall() {
            @Override
            public void call(BluetoothLeScanner scanner) {
                // Stops the scan by the same PendingIntent that was used to start it.
                scanner.stopScan(callbackIntent);
            }
        });
    }
}
