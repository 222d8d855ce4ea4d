/*
 * Scan service for a device picked out by configured brand and model patterns. startScan lazily
 * registers a broadcast receiver, asks the scanner to start through EDubScanInterface and arms a
 * timeout sweep; startScanSequential only registers a token callback. Results arrive as broadcasts
 * on two actions and are turned into a content string. That string goes to the base class's
 * onScanSuccess, or to onScanFailed when empty, for fan-out. deinit tears down the receiver,
 * pending sweeps and callbacks, after which init can run again.
 */
package com.sankuai.saas.foundation.pdascancode.pda.edub;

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

public class EDubScanCodeServiceImpl extends BasePDAScanCodeServiceImpl {

    private volatile EDubScanInterface scanner;

    public EDubScanCodeServiceImpl() {
    }

    private void init() {
        // Double-checked locking on the volatile scanner registers the receiver once, even when
        // scans start on several threads at the same moment.
        if (scanner == null) {
            synchronized (this) {
                if (scanner == null) {
                    scanner = new EDubScanInterface(SaContext.getContext());
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(SCAN_RESULT_ACTION);
                    filter.addAction(JD_EXTRA_ACTION);
                    SaContext.getContext().registerReceiver(receiver, filter);
                }
            }
        }
    }

    @Override
    public void deinit() {
        super.deinit();
        MainHandlerSchedulers.removeCallbacks(clearTimeOutCallback);
        // The receiver is registered only together with creating the scanner, so this check avoids
        // unregistering a receiver Android never saw, which would throw.
        if (scanner != null) {
            SaContext.getContext().unregisterReceiver(receiver);
            scanner = null;
        }
    }

    @Override
    public boolean isPDA() {
        HornService service = BundlePlatform.getService(HornService.class);
        // The defaults apply when remote config has no value, and both brand and model must match.
        String brand = service.getString("scan_eDub_brand",
                /*荆东eDub W1*/"^(JINGDONG)$");
        String model = service.getString("scan_eDub_model",
                /*荆东eDub W1*/"^(eDubDub W1)$");

        return CommonUtils.match(Build.BRAND, brand)
                && CommonUtils.match(Build.MODEL, model);
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        init();
        addCallbacks(callback);
        // The sweep fires 100 ms after the 5000 ms deadline set by addCallbacks, so by then this
        // callback counts as expired if no result has come. Each call posts the same Runnable
        // instance, which deinit cancels by reference.
        scanner.scan_start();
        // 延迟执行，移除超时回调
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();
        // Unlike startScan, no start broadcast is sent here; the callback only gets results from
        // broadcasts that arrive anyway, and the token is what stopScanSequential needs.
        int keyCode = putSeqCallbacks(callback);
        return keyCode;
    }

    /**
     * Nothing is set up or restored on this device, so both setting calls report success.
     */
    @Override
    public boolean initSetting() {
        // no-op
        return true;
    }

    @Override
    public boolean restoreSetting() {
        // no-op
        return true;
    }

    private final String SCAN_RESULT_ACTION = "android.intent.action.SCANRESULT";
    private final String JD_EXTRA_ACTION = "com.jd.ocr.date";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取数据
            String content = "";
            // Only scan-result broadcasts are dropped while the app is in the background; the
            // other action is handled either way.
            if (TextUtils.equals(SCAN_RESULT_ACTION, intent.getAction())) {
                AppEventService appEventService = BundlePlatform.getService(AppEventService.class);

                if (!appEventService.isForeground()) {
                    return;
                }
                content = IntentUtils.getStringExtra(intent, "value");
            } else if (TextUtils.equals(JD_EXTRA_ACTION, intent.getAction())) {
                String manufactory = IntentUtils.getStringExtra(intent, "manufactory");
                String expiry = IntentUtils.getStringExtra(intent, "expiry");

                StringBuilder builder = new StringBuilder();
                // Non-empty parts are joined with no separator; if both are empty the content
                // stays empty and the scan is reported as failed.
                if (!TextUtils.isEmpty(manufactory)) {
                    builder.append(manufactory);
                }
                if (!TextUtils.isEmpty(expiry)) {
                    builder.append(expiry);
                }
                content = builder.toString();
            }

            // 回调扫码结果
            if (TextUtils.isEmpty(content)) {
                onScanFailed();
            } else {
                onScanSuccess(content, 0, "");
            }
        }
    };

    private final Runnable clearTimeOutCallback = () -> removeTimeOutCallback();
}
