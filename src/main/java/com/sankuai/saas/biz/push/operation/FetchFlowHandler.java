/*
 * Turns a configChange push into a FetchFlowMessage posted on the default EventBus, after logging
 * how long the push took to arrive. The delay is the SNTP-corrected clock minus the serverTS
 * field, and it is reported even when type is empty. Any exception is logged and swallowed, and 0
 * is always emitted.
 */
package com.sankuai.saas.biz.push.operation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowMessage;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;
import com.sankuai.saas.foundation.push.model.PushMessage;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class FetchFlowHandler implements IOperationHandler {

    public static final String configChangeType = "configChange";

    @Override
    public Observable<Integer> handle(@NonNull JSONObject jsonObject,
            @Nullable PushMessage pushMessage) {
        try {
            String type = jsonObject.getString("type");
            long serverTS = jsonObject.getLongValue("serverTS");

            // A missing serverTS reads as 0, which makes the delay the full current epoch time. A
            // server clock ahead of the device gives a negative value.
            long frameworkDelayMs = SntpClock.currentTimeMillis() - serverTS;
            FetchFlowLogger.reportFetchDuration(type, frameworkDelayMs);

            if (!TextUtils.isEmpty(type)) {
                FetchFlowMessage message = new FetchFlowMessage(type);
                EventBus.getDefault().post(message);
            } else {
                FetchFlowLogger.reportError("FetchFlowHandler",
                        "Pike message missing type field: " + jsonObject.toJSONString());
            }
        } catch (Exception e) {
            FetchFlowLogger.reportError("FetchFlowHandler",
                    "Failed to process Pike message: " + jsonObject.toJSONString(), e);
        }

        return Observable.just(0);
    }
}
