/*
 * Drives Urovo scanners through a UrovoScanInterface wrapper and a broadcast receiver for decoded
 * barcodes. The first scan request creates the wrapper under a lock, configures it, opens it and
 * registers the receiver. deinit closes it, unregisters the receiver and clears the field, so a
 * later call builds a new one. Results reach the base class callbacks only while the app is in the
 * foreground. isPDA decides from build-property patterns that remote config can change, plus an
 * optional device id check.
 */
package com.sankuai.saas.foundation.pdascancode.pda.urovo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.pdascancode.pda.BasePDAScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.util.CommonUtils;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;
import com.sankuai.saas.framework.utils.Preconditions;

public final class UrovoScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {

    private final DeviceManager deviceManager = new DeviceManager();
    /**
     * Volatile so the unlocked null check in init sees a fully set reference; null means not yet
     * set up, or torn down.
     */
    private volatile UrovoScanInterface scanner;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(UrovoScanInterface.ACTION_BARCODE_RESULT,
                    intent.getAction()) &&
                    BundlePlatform.getService(AppEventService.class).isForeground()) {
                String result = IntentUtils.getStringExtra(intent, "barcode_string");
                // An empty or missing barcode_string extra is reported as a failure.
                if (TextUtils.isEmpty(result)) {
                    onScanFailed();
                } else {
                    onScanSuccess(result, 0, IntentUtils.getStringExtra(intent, "codetype"));
                }
            }
        }
    };
    /**
     * Only clears the pending callback in the base class; it does not stop the scanner.
     */
    private final Runnable clearTimeOutCallback = this::removeTimeOutCallback;

    /**
     * Double-checked lazy setup: the scanner is configured and opened before the receiver is
     * registered, once per scanner instance.
     */
    private void init() {
        if (scanner == null) {
            synchronized (this) {
                if (scanner == null) {
                    scanner = new UrovoScanInterface();
                    scanner.initSetting();
                    scanner.open();
                    SaContext.getContext().registerReceiver(receiver,
                            new IntentFilter(UrovoScanInterface.ACTION_BARCODE_RESULT));
                }
            }
        }
    }

    /**
     * A non-empty device id from the platform DeviceManager marks a Urovo device; any exception is
     * logged and treated as not Urovo.
     */
    private boolean isUrovoDevice() {
        boolean result = false;
        try {
            result = !TextUtils.isEmpty(deviceManager.getDeviceId());
        } catch (Exception e) {
            SaLogger.warnWithThrowable("UrovoScanCodeServiceImpl", "isUrovoDevice exception", e);
        }
        return result;
    }

    @Override
    public void deinit() {
        super.deinit();
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        // The receiver is registered exactly when the scanner is created, so unregistering only
        // while a scanner exists keeps the two in step.
        if (scanner != null) {
            scanner.close();
            SaContext.getContext().unregisterReceiver(receiver);
        }
        scanner = null;
    }

    @Override
    public boolean initSetting() {
        // Returns false before init or after deinit, when there is no scanner to configure.
        if (scanner != null) {
            scanner.initSetting();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPDA() {
        HornService service = BundlePlatform.getService(HornService.class);
        String brandRegex = service.getString("scan_urovo_brand", "^(qcom|urovo)$");
        String manufacturerRegex = service.getString("scan_urovo_manufacturer", "^(UBX|urovo)$");
        String modelRegex = service.getString("scan_urovo_model", ".*");
        String productRegex = service.getString("scan_urovo_product", ".*");
        String deviceRegex = service.getString("scan_urovo_device", ".*");
        boolean shouldCheck = service.getBoolean("scan_urovo_check", true);
        // Every pattern must match; model, product and device default to .* and accept anything.
        // Example: brand qcom and manufacturer UBX pass the defaults, then the device id check
        // runs unless scan_urovo_check is false.
        return CommonUtils.match(android.os.Build.BRAND, brandRegex) &&
                CommonUtils.match(Build.MANUFACTURER, manufacturerRegex) &&
                CommonUtils.match(Build.MODEL, modelRegex) &&
                CommonUtils.match(Build.PRODUCT, productRegex) &&
                CommonUtils.match(Build.DEVICE, deviceRegex) &&
                (!shouldCheck || isUrovoDevice());
    }

    @Override
    public boolean restoreSetting() {
        if (scanner != null) {
            scanner.restoreSetting();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        // Settings are applied again on each request, not just when the scanner is created.
        scanner.initSetting();
        addCallbacks(callback);
        scanner.startScan();
        // Fires 5100 ms later and removes the pending callback.
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        // Sets up and configures the scanner but triggers no scan and sets no timeout.
        scanner.initSetting();
        return putSeqCallbacks(callback);
    }
}
