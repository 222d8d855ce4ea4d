/*
 * Connects a device scan service to the shared PDA callback machinery through broadcasts. A scan
 * start first registers, once, a receiver for the configured result action, with this object as
 * its OnScanBarcodeReceiver target. It then stores the callback in the base class and broadcasts a
 * claim intent telling the scan service to deliver scan data as broadcasts with that same action
 * and the default category. Single-shot scans also post a timed removal of stale callbacks.
 * Stopping a sequential scan broadcasts a release first, and deinit unregisters the receiver.
 */
package com.sankuai.saas.foundation.pdascancode.pda.honeywell;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.pdascancode.pda.BasePDAScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.OnScanBarcodeReceiver;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.framework.utils.Preconditions;

/**
 * Implements OnScanBarcodeReceiver so the data receiver created in init can hand decoded scans
 * back to this service.
 */
public class HoneywellScanCodeServiceImpl extends BasePDAScanCodeServiceImpl
        implements OnScanBarcodeReceiver {
    // 创建或释放扫描声明。
    private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
    private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
    // 当前的扫描器。
    private static final String EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";
    // 扫描配置文件名。
    private static final String EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
    // 更新配置文件使用的属性包。
    private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
    // 扫码数据以Intent广播输出时使用的属性
    private static final String PROPERTY_DATA_PROCESSOR_DATA_INTENT = "DPR_DATA_INTENT";
    private static final String PROPERTY_DATA_PROCESSOR_DATA_INTENT_ACTION = "DPR_DATA_INTENT_ACTION";
    private static final String PROPERTY_DATA_PROCESSOR_DATA_INTENT_CATEGORY = "DPR_DATA_INTENT_CATEGORY";
    private static final String PROPERTY_DATA_PROCESSOR_DATA_INTENT_PACKAGE_NAME = "DPR_DATA_INTENT_PACKAGE_NAME";
    private static final String PROPERTY_DATA_PROCESSOR_DATA_INTENT_CLASS_NAME = "DPR_DATA_INTENT_CLASS_NAME";

    /**
     * Null until the first start. It is written only inside the synchronized init and deinit, and
     * is set back to null after unregistering so a later start registers again.
     */
    private volatile HoneywellScanBarcodeDataReceiver barcodeReceiver;

    // 声明扫描器，并让扫码数据以广播形式发出
    private void claimScanner() {
        // Starts from the configured property bundle; the keys put below overwrite any same keys
        // that bundle already holds.
        Bundle properties = HoneywellScanCodeHornUtils.getProperties();
        properties.putBoolean(PROPERTY_DATA_PROCESSOR_DATA_INTENT, true);
        properties.putString(
                PROPERTY_DATA_PROCESSOR_DATA_INTENT_ACTION,
                HoneywellScanCodeHornUtils.getBroadcastReceiverAction());
        properties.putString(
                PROPERTY_DATA_PROCESSOR_DATA_INTENT_CATEGORY, Intent.CATEGORY_DEFAULT);

        // Sent on every start, not only the first, so each scan request re-claims the scanner with
        // current settings.
        SaContext.getContext()
                .sendBroadcast(
                        new Intent(ACTION_CLAIM_SCANNER)
                                .setPackage("com.elrono.datacollectionservice") // 只让扫描服务收到广播，不让其他第三方app收到
                                .putExtra(EXTRA_SCANNER, HoneywellScanCodeHornUtils.getScanner())
                                .putExtra(EXTRA_PROFILE, HoneywellScanCodeHornUtils.getProfileName())
                                .putExtra(EXTRA_PROPERTIES, properties));
    }

    /**
     * Synchronized with deinit so registering and unregistering cannot interleave; the null check
     * keeps repeated starts from registering twice.
     */
    private synchronized void init() {
        if (barcodeReceiver == null) {
            barcodeReceiver = new HoneywellScanBarcodeDataReceiver(this);
            IntentFilter filter = new IntentFilter();
            // 设置扫码数据的接收广播
            filter.addAction(HoneywellScanCodeHornUtils.getBroadcastReceiverAction());

            filter.addCategory(Intent.CATEGORY_DEFAULT);
            SaContext.getContext().registerReceiver(barcodeReceiver, filter);
        }
    }

    /**
     * Carries no extras, unlike the claim, so it only ends the claim.
     */
    private void releaseScanner() {
        Intent intent =
                new Intent("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER")
                        .setPackage("com.elrono.datacollectionservice");
        SaContext.getContext().sendBroadcast(intent);
    }

    @Override
    public synchronized void deinit() {
        super.deinit();
        if (barcodeReceiver != null) {
            try {
                SaContext.getContext().unregisterReceiver(barcodeReceiver);
                barcodeReceiver = null;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean initSetting() {
        // Nothing is prepared ahead; the claim broadcast carries all settings.
        return true;
    }

    @Override
    public boolean isPDA() {
        return HoneywellScanCodeHornUtils.isSupportPDAScan();
    }

    @Override
    public boolean restoreSetting() {
        // Reports that no settings were restored.
        return false;
    }

    @Override
    public void startScan(@NonNull PDAScanCallback callback) {
        // Fails before any receiver registration or claim broadcast takes place.
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();

        // Stored before claiming so a result arriving right after the claim has a callback to
        // reach.
        addCallbacks(callback);
        claimScanner();
        // Only single-shot scans get this delay of 5100 ms; sequential callbacks stay until
        // stopScanSequential.
        MainHandlerSchedulers.postDelayed(clearTimeOutCallback, 5100L);
    }

    @Override
    public int startScanSequential(@NonNull PDAScanCallback callback) {
        Preconditions.requireNonNullWithMessage(callback, "the callback shouldn't be null");
        init();

        // The id returned here is what a caller later passes to stopScanSequential.
        int i = putSeqCallbacks(callback);
        claimScanner();
        return i;
    }

    private final Runnable clearTimeOutCallback = (this::removeTimeOutCallback);

    @Override
    public void stopScanSequential(int callbackId) {
        // Release is sent before the base class drops the callback.
        releaseScanner();
        super.stopScanSequential(callbackId);
    }
}
