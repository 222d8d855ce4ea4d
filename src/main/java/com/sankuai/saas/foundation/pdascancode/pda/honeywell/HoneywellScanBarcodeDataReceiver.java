/*
 * Broadcast receiver that filters scanner broadcasts and forwards each accepted one to an
 * OnScanBarcodeReceiver. It reports a success with the data string, or a failure when the data is
 * empty.
 */
package com.sankuai.saas.foundation.pdascancode.pda.honeywell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sankuai.saas.foundation.appevent.AppEventService;
import com.sankuai.saas.foundation.pdascancode.pda.OnScanBarcodeReceiver;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.IntentUtils;

public class HoneywellScanBarcodeDataReceiver extends BroadcastReceiver {
    private final OnScanBarcodeReceiver barcodeReceiver;

    HoneywellScanBarcodeDataReceiver(OnScanBarcodeReceiver receiver) {
        this.barcodeReceiver = receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = HoneywellScanCodeHornUtils.getBroadcastReceiverAction();
        // The action is checked here against the configured one, so a broadcast under any other
        // action is ignored.
        if (!action.equals(intent.getAction())) {
            return;
        }
        AppEventService appEventService = BundlePlatform.getService(AppEventService.class);
        if (!appEventService.isForeground()) {
            return;
        }
        // 要求 version 至少为 1
        int version = intent.getIntExtra("version", 0);
        // A missing version extra reads as 0, so such a broadcast is ignored.
        if (version < 1) {
            return;
        }
        final String data = IntentUtils.getStringExtra(intent, "data");

        if (TextUtils.isEmpty(data)) {
            barcodeReceiver.onScanFailed();
        } else {
            // No code type is known here, so 0 and an empty type string are passed and the result
            // carries no type text.
            barcodeReceiver.onScanSuccess(data, 0, "");
        }
    }
}
