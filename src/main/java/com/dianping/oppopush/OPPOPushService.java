/*
 * Handles push data messages: processMessage parses the content as JSON, then either passes a
 * pass-through message to PushUtils or shows a notification, and picks a status code.
 * reportStatistics then sends that code with the group id, message id and channel type. Duplicate
 * deliveries are detected through the message id that PushNotificationHelper records.
 */
package com.dianping.oppopush;

import android.content.Context;

import com.dianping.base.push.pushservice.PushNotificationHelper;
import com.dianping.base.push.pushservice.StatisticsHelper;
import com.dianping.base.push.pushservice.StatisticsProtocol;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.dianping.base.push.pushservice.util.TimeUtils;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

import org.json.JSONObject;

public class OPPOPushService extends CompatibleDataMessageCallbackService {

    /**
     * 上报推送消息的处理状态
     */
    private void reportStatistics(Context context, int code, JSONObject jsonObject) {
        // If the content failed to parse, jsonObject is null, so the first optString throws and is
        // logged here, and an empty report is still sent.
        JSONObject reportMessage = new JSONObject();
        try {
            reportMessage.put("groupid", jsonObject.optString("groupid", ""));
            reportMessage.put("pushmsgid", jsonObject.optString("pushmsgid", ""));
            // Defaults to 8, which is also the value processMessage stamps into pushchannel.
            reportMessage.put("type", jsonObject.optInt("pushchannel", 8));
        } catch (Exception e) {
            OppoPush.logError("sendStatisticsLog", e);
        }
        String statisticsJson = StatisticsProtocol.buildStatistics(context, code, reportMessage);
        StatisticsHelper.getInstance(context).send(statisticsJson);
    }

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);

        String contentString = dataMessage.getContent();
        // Stays 100 when parsing or the pushmsgid lookup throws; 101 means handled, 102 already
        // handled, 103 expired.
        int status = 100;
        OppoPush.log("onMessage called, getContent = " + contentString);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(contentString);
            // getString throws when pushmsgid is absent, which skips all handling.
            String pushMsgId = jsonObject.getString("pushmsgid");
            long expired = jsonObject.optLong("expired", 0);

            jsonObject.put("pushchannel", 8);
            // An expired value of 0, or no value, means no expiry; otherwise the message is
            // handled only while expired is later than the current time from TimeUtils.
            if (expired == 0 || expired > TimeUtils.currentTimeMillis(context)) {
                if (PushNotificationHelper.getInstance(context).isMessageHandled(pushMsgId)) {
                    status = 102;
                } else {
                    if (jsonObject.optInt("passthrough", 0) == 1) {
                        PushUtils.handlePassThrough(context, jsonObject);
                        // Only the pass-through branch marks the id as handled here.
                        PushNotificationHelper.getInstance(context).markMessageHandled(pushMsgId);
                    } else {
                        PushNotificationHelper.getInstance(context).showNotification(jsonObject);
                    }
                    status = 101;
                }
            } else {
                status = 103;
            }
        } catch (Exception e) {
            OppoPush.log(e.toString());
        }

        // Runs for every outcome, including when parsing failed.
        reportStatistics(context, status, jsonObject);
    }
}
