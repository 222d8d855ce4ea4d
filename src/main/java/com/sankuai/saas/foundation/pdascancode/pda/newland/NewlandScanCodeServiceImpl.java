/*
 * Drives a scanner through a NewlandScanInterface, whose commands are all broadcasts. The first
 * start creates it and applies settings that enable the scanner and select broadcast output by
 * default. It then reads the result action from HornService and registers the receiver. Results
 * that arrive while the app is in the foreground are sent on as success or failure. restoreSetting
 * switches output mode back, so each start calls initSetting again before scanning. deinit powers
 * the scanner off and unregisters.
 */
package com.sankuai.saas.foundation.pdascancode.pda.newland;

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
import com.sankuai.saas.framework.utils.Preconditions;

public final class NewlandScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {
    /**
     * Volatile for the double-checked creation in init.
     */
    private volatile NewlandScanInterface scanInterface;
    private String scanResultAction = "nlscan.action.SCANNER_RESULT";

    private void init() {
        if (scanInterface == null) {
            synchronized (this) {
                if (scanInterface == null) {
                    scanInterface = new NewlandScanInterface(SaContext.getContext());
                    // Sends power-on, auto-enter off and output mode ("outputMode" from config,
                    // default 3). Repeated calls send nothing until restoreSetting clears the
                    // interface's flag.
                    scanInterface.initSetting();
                    scanResultAction =
                            BundlePlatform.getService(HornService.class)
                                    .getString("scan_newland_send_action", scanResultAction);
                    SaContext.getContext()
                            .registerReceiver(receiver, new IntentFilter(scanResultAction));
                }
            }
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        if (scanInterface != null) {
            // Broadcasts the power extra set to 0.
            scanInterface.close();
            SaContext.getContext().unregisterReceiver(receiver);
        }

        // A fresh interface is built on the next start, with its init flag reset.
        scanInterface = null;
    }

    @Override
    public boolean initSetting() {
        if (scanInterface != null) {
            scanInterface.initSetting();
            return true;
        }
        // False before the first start.
        return false;
    }

    @Override
    public boolean isPDA() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        String brand = hornService.getString("scan_newland_brand", "^(Newland)$");
        String model = hornService.getString("scan_newland_model", "^(NLS-MT95L)$");
        // Both brand and model must match; with the defaults only the brand "Newland" with the
        // model "NLS-MT95L" qualifies.
        return CommonUtils.match(Build.BRAND, brand) && CommonUtils.match(Build.MODEL, model);
    }

    @Override
    public boolean restoreSetting() {
        if (scanInterface != null) {
            // Sends the restored output mode (default 1) and clears the interface flag.
            scanInterface.restoreSetting();
            return true;
        }
        return false;
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        init();
        // Re-sends the settings if restoreSetting ran since the last start, so results come back
        // as broadcasts again.
        scanInterface.initSetting();
        addCallbacks(callback);
        scanInterface.scan_start();
        // Timeout cleanup after 5100 ms is posted for single-shot scans only.
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        scanInterface.initSetting();
        // No trigger is sent; only the callback is stored.
        return putSeqCallbacks(callback);
    }

    private final BroadcastReceiver receiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(scanResultAction, intent.getAction())) {
                        // Results that arrive in the background are dropped without any callback.
                        if (BundlePlatform.getService(AppEventService.class).isForeground()) {
                            String barcode1 =
                                    intent.getStringExtra("SCAN_BARCODE1");
                            intent.getStringExtra("SCAN_BARCODE2");
                            intent.getIntExtra("SCAN_BARCODE_TYPE", -1);
                            String state = intent.getStringExtra("SCAN_STATE");
                            // A "fail" state fails the scan even when a barcode is present, and so
                            // does an empty barcode with any state.
                            if (TextUtils.equals("fail", state) || TextUtils.isEmpty(barcode1)) {
                                onScanFailed();
                                return;
                            }
                            onScanSuccess(barcode1, 0, "");
                        }
                    }
                }
            };
    /**
     * The same instance is posted and later removed in deinit.
     */
    private final Runnable clearTimeOutCallback = this::removeTimeOutCallback;
}
