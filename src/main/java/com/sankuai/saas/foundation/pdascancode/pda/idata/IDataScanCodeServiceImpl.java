/*
 * Drives a scanner through an IDataScanInterface object and a broadcast receiver. The first start
 * lazily builds the scanner, applies its settings, opens it, reads the result action from
 * HornService and registers the receiver for that action. While the app is in the foreground, each
 * matching broadcast becomes onScanSuccess or onScanFailed in the base class. A single-shot start
 * triggers a scan and posts timeout cleanup, while a sequential start only stores the callback.
 * isPDA decides support by matching Build fields against configurable patterns.
 */
package com.sankuai.saas.foundation.pdascancode.pda.idata;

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

public final class IDataScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {
    private volatile IDataScanInterface scanner;
    /**
     * Default action, replaced on first init by the HornService value; onReceive compares against
     * this field.
     */
    private String SCAN_RESULT_ACTION = "android.intent.action.SCANRESULT";

    /**
     * Double-checked locking on the volatile field builds and registers the scanner at most once
     * until deinit.
     */
    private void init() {

        if (scanner == null) {
            synchronized (this) {
                if (scanner == null) {
                    scanner = new IDataScanInterface(SaContext.getContext());
                    scanner.initSetting();
                    scanner.open();
                    // Read before registering so the filter and the check in onReceive use the
                    // same action.
                    SCAN_RESULT_ACTION =
                            BundlePlatform.getService(HornService.class)
                                    .getString("scan_idata_send_action", SCAN_RESULT_ACTION);
                    SaContext.getContext()
                            .registerReceiver(receiver, new IntentFilter(SCAN_RESULT_ACTION));
                }
            }
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        // Cancels a pending timeout post so it cannot fire after teardown.
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        if (scanner != null) {
            scanner.close();
            // Unregistered only when a scanner exists, since the receiver is registered only
            // together with creating one.
            SaContext.getContext().unregisterReceiver(receiver);
        }
        // Cleared so the next start runs the full init again.
        scanner = null;
    }

    @Override
    public boolean initSetting() {
        if (scanner != null) {
            scanner.initSetting();
            return true;
        }
        // False when no scan has started yet, since the scanner does not exist.
        return false;
    }

    @Override
    public boolean isPDA() {
        HornService hornService = BundlePlatform.getService(HornService.class);

        String brand = hornService.getString("scan_idata_brand", "^(alps|idata)$");
        String manufacturer = hornService.getString("scan_idata_manufacturer", "^(alps|Hema)$");
        String model = hornService.getString("scan_idata_model", ".*");
        String product = hornService.getString("scan_idata_product", ".*");
        String device = hornService.getString("scan_idata_device", ".*");
        // A brand of exactly "Android" passes even without matching the pattern; the other four
        // fields must still pass.
        boolean brandMatch = CommonUtils.match(Build.BRAND, brand) || "Android".equals(Build.BRAND);
        if (!brandMatch) {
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
        init();
        // Applied on every start, not only the first init.
        scanner.initSetting();
        addCallbacks(callback);
        scanner.scan_start();
        // Timeout cleanup after 5100 ms is posted for single-shot scans only.
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        scanner.initSetting();
        // Sends no scan_start, so only the callback is stored.
        return putSeqCallbacks(callback);
    }

    private final BroadcastReceiver receiver =
            new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (TextUtils.equals(SCAN_RESULT_ACTION, intent.getAction())) {

                        // Results received while the app is in the background are dropped without
                        // reporting success or failure.
                        if (BundlePlatform.getService(AppEventService.class).isForeground()) {

                            String barcode =
                                    IntentUtils.getStringExtra(
                                            intent, "value");
                            // A missing or empty "value" extra counts as a failed scan.
                            if (TextUtils.isEmpty(barcode)) {
                                onScanFailed();
                                return;
                            }
                            onScanSuccess(barcode, 0, "");
                        }
                    }
                }
            };
    /**
     * One shared instance, so removeCallbacks in deinit matches what startScan posted.
     */
    private final Runnable clearTimeOutCallback = this::removeTimeOutCallback;
}
