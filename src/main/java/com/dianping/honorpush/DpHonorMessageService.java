/*
 * Receives Honor push messages and new tokens. Each message payload is parsed as JSON and tagged
 * with channel 12. It is dropped if expired or if its id was already handled; otherwise it is
 * handed over as pass-through data or shown as a notification. The resulting status code is
 * reported through the statistics helper, and new non-empty tokens are saved under the channel
 * HonorPush uses.
 */
package com.dianping.honorpush;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.ThirdPartyTokenManager;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

import org.json.JSONObject;

public class DpHonorMessageService extends HonorMessageService {
    public static final int STATUS_OK = 1;

    @Override
    public void onMessageReceived(HonorPushDataMsg message) {
        super.onMessageReceived(message);

        // A null message becomes an empty string, which fails JSON parsing, so nothing is handled
        // or reported.
        String msg;
        if (message != null) {
            msg = message.getData();
        } else {
            msg = "";
        }
        HonorPush.logInfo("msg = " + msg);

        try {
            JSONObject bundle = new JSONObject(msg);
            // getString throws when pushmsgid is missing, so such a message is skipped without a
            // statistics report.
            String pushMsgId = bundle.getString("pushmsgid");
            long expired = bundle.optLong("expired", 0);
            bundle.put("pushchannel", 12);
            int res;

            // An expired value of 0 means no expiry. A timestamp at or before the current time
            // gives status 103, an already-handled id gives 102, and a processed message gives
            // 101.
            if (expired != 0 && expired <= TimeUtils.currentTimeMillis(this)) {
                res = 103;
            } else if (PushNotificationHelper.getInstance(this).isMessageHandled(pushMsgId)) {
                res = 102;
            } else {
                int passThrough = bundle.optInt("passthrough", 0);
                if (passThrough == 1) {
                    PushUtils.handlePassThrough(this, bundle);
                    // Only the pass-through branch marks the id as handled in this method.
                    PushNotificationHelper.getInstance(this).markMessageHandled(pushMsgId);
                } else {
                    PushNotificationHelper.getInstance(this).showNotification(bundle);
                }
                res = 101;
            }

            reportStatistics(this, res, bundle);
        } catch (Exception e) {
            HonorPush.logInfo("onMessageReceived Exception: " + e.toString());
        }
    }

    private void reportStatistics(Context context, int status, JSONObject bundle) {
        JSONObject paramsObj = new JSONObject();
        try {
            paramsObj.put("groupid", bundle.optString("groupid", ""));
            paramsObj.put("pushmsgid", bundle.optString("pushmsgid", ""));
            // On the onMessageReceived path the bundle already carries pushchannel 12, so the
            // fallback value is not used there.
            paramsObj.put("type", bundle.optInt("pushchannel", 12));
        } catch (Exception e) {
            HonorPush.logError("paramsObj", e);
        }
        // A failure while filling the params is only logged; the report is still built and sent.
        String sendPushClickSta = StatisticsProtocol.buildStatistics(context, status, paramsObj);
        StatisticsHelper.getInstance(context).send(sendPushClickSta);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        HonorPush.logInfo("onNewToken token:" + token);
        // Empty or null tokens are not saved.
        if (!TextUtils.isEmpty(token)) {
            ThirdPartyTokenManager.saveToken(this, 12, token);
        }
    }
}
