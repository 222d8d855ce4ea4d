/*
 * Drives the device's built-in barcode scanner through broadcasts and turns its result broadcasts
 * into callbacks on the base service. The first startScan or startScanSequential lazily builds a
 * SeuicScanInterface, pushes settings, enables the scanner and registers a receiver for
 * ACTION_BARCODE_RESULT; deinit undoes all of that. startScan also triggers a scan and schedules a
 * cleanup 5100 ms later. Results arrive asynchronously in the receiver, which reports success or
 * failure only while the app is in the foreground. isPDA decides device support from remotely
 * configurable patterns.
 */
package com.sankuai.saas.foundation.pdascancode.pda.seuic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.pdascancode.pda.BasePDAScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.util.CommonUtils;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;
import com.sankuai.saas.framework.utils.Preconditions;

public final class SeuicScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {

    /**
     * Volatile so the unsynchronized null check in init sees a scanner assigned by another thread.
     * Null means not yet initialized or already deinitialized.
     */
    private volatile SeuicScanInterface scanner;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(SeuicScanInterface.ACTION_BARCODE_RESULT, intent.getAction())) {
                // Scans delivered while the app is in the background are dropped, and neither
                // callback path runs.
                if (BundlePlatform.getService(AppEventService.class).isForeground()) {
                    String scanCode = IntentUtils.getStringExtra(intent, SeuicScanInterface.KEY_RESULT_CODE);
                    // A null or empty scannerdata extra counts as a failed scan.
                    if (TextUtils.isEmpty(scanCode)) {
                        onScanFailed();
                    } else {
                        // The code type is taken from the codetype extra and passed on unchanged.
                        onScanSuccess(scanCode, 0,
                                IntentUtils.getStringExtra(
                                        intent, "codetype"));
                    }
                }
            }
        }
    };
    /**
     * Kept as a field so deinit can remove the same Runnable instance that startScan posted.
     */
    private final Runnable clearTimeOutCallback = () -> removeTimeOutCallback();

    /**
     * Double-checked locking makes sure only one scanner is built and one receiver registered.
     * Order matters: the constructor settles the static ACTION_BARCODE_RESULT, which the
     * IntentFilter then reads, so registering before construction would listen on an unset or
     * different action.
     */
    private void init() {
        if (scanner == null) {
            synchronized (this) {
                if (scanner == null) {
                    scanner = new SeuicScanInterface(SaContext.getContext());
                    scanner.initSetting();
                    scanner.open();
                    SaContext.getContext().registerReceiver(receiver, new IntentFilter(SeuicScanInterface.ACTION_BARCODE_RESULT));
                }
            }
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        // Removes any cleanup still pending from startScan so it cannot run after teardown.
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        // The receiver is registered only in init, and Android throws when unregistering a
        // receiver that was never registered. The null check therefore keeps these two steps
        // paired.
        if (scanner != null) {
            scanner.close();
            SaContext.getContext().unregisterReceiver(receiver);
        }
        scanner = null;
    }

    /**
     * Returns false when no scanner exists, that is, before the first scan request or after
     * deinit.
     */
    @Override
    public boolean initSetting() {
        if (scanner != null) {
            scanner.initSetting();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPDA() {
        HornService service = BundlePlatform.getService(HornService.class);
        // The default patterns restrict brand and manufacturer to two values each and accept any
        // model, product or device. Each pattern can be overridden remotely.
        String brand = service.getString("scan_seuic_brand", "^(qcom|AUTOID)$");
        String manufacturer = service.getString("scan_seuic_manufacturer", "^(SEUIC|AUTOID)$");
        String model = service.getString("scan_seuic_model", ".*");
        String product = service.getString("scan_seuic_product", ".*");
        String device = service.getString("scan_seuic_device", ".*");
        // All five checks must pass, and the first mismatch returns false.
        if (!CommonUtils.match(Build.BRAND, brand)) {
            return false;
        }
        if (!CommonUtils.match(Build.MANUFACTURER, manufacturer)) {
            return false;
        }
        if (!CommonUtils.match(Build.MODEL, model)) {
            return false;
        }
        if (!CommonUtils.match(Build.PRODUCT, product)) {
            return false;
        }
        if (!CommonUtils.match(Build.DEVICE, device)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false, and restores nothing, when no scanner exists yet.
     */
    @Override
    public boolean restoreSetting() {
        if (scanner != null) {
            scanner.restoreSetting();
            return true;
        }
        return false;
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        // Re-applies settings. This is a no-op while they are already applied, but it is needed
        // after restoreSetting cleared them on an existing scanner.
        scanner.initSetting();
        addCallbacks(callback);
        scanner.startScan();
        // 5100 ms later clearTimeOutCallback calls the base class's removeTimeOutCallback, unless
        // deinit removes it first.
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        scanner.initSetting();
        // Unlike startScan, this triggers no scan and posts no timeout. The sequence number from
        // putSeqCallbacks is logged and returned to the caller.
        int seq = putSeqCallbacks(callback);
        logStartScan(seq);
        return seq;
    }
}
