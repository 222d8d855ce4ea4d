/*
 * Turns log-upload pushes into upload requests. onReceive accepts two broadcast actions: for MPush
 * the task JSON is a string nested under extra.logankick, and for SharkPush the message is the
 * task JSON itself. handlePushData reads the date, task id, Wi-Fi flag, size and force flag, and
 * reports timing and receipt events. It then sends the upload through LoganReporter when loop
 * sharding is supported, and through UploadManager2 otherwise. Malformed or empty messages end in
 * reportIllegalPush instead of throwing.
 */
package com.dianping.networklog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.monitor.EventReporter2;
import com.dianping.networklog.monitor.LoganReporter;
import com.dianping.networklog.upload.UploadManager2;
import com.dianping.networklog.util.LogUtils2;
import com.dianping.networklog.util.LoganTimeUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 接收mpush、sharkpush发来的消息
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @VisibleForTesting
    public void reportIllegalPush() {
        // 传入的push有异常
        EventReporter2.reportEvent("logan_input_illegal_push");
    }

    @VisibleForTesting
    public void handleMPushMessage(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            JSONObject extra = jsonObject.optJSONObject("extra");
            // A message without an extra object is rejected; a missing logankick string reads as
            // empty, fails JSON parsing, and also ends in reportIllegalPush.
            if (extra == null) {
                reportIllegalPush();
                return;
            }
            String logan = extra.optString("logankick");
            jsonObject = new JSONObject(logan);
            handlePushData(jsonObject, true);
        } catch (Exception e) {
            reportIllegalPush();
        }
    }

    /**
     * 解析 SharkPush 消息
     */
    @VisibleForTesting
    public void handleSharkPushMessage(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            handlePushData(jsonObject, false);
        } catch (Exception e) {
            reportIllegalPush();
        }
    }

    private HashMap<String, Object> buildPushTypeMap(boolean isMPush) {
        HashMap<String, Object> pushType = new HashMap<>();
        // MPush is tagged 2 and SharkPush 4 in the reported events.
        pushType.put("pushType", isMPush ? 2 : 4);

        return pushType;
    }

    @VisibleForTesting
    public void handlePushData(JSONObject data, boolean isMpush) {
        if (data == null) {
            reportIllegalPush();
            return;
        }
        // Any Throwable from parsing, reporting or sending is caught and reported as an illegal
        // push, so one bad message cannot escape onReceive.
        try {
            String logDate = data.optString("logDate");
            String bizTaskId = data.optString("bizTaskId");
            // bizTaskId is used when non-empty; otherwise the taskId key is read.
            String taskId = TextUtils.isEmpty(bizTaskId) ? data.optString("taskId") : bizTaskId;
            String source = data.optString("source");
            // Only the exact string "1" counts as Wi-Fi; a missing key, or a JSON boolean true
            // that reads as "true", counts as false.
            boolean isWifi = "1".equals(data.optString("isWifi"));
            int fileNum = data.optInt("fileSize");
            // For example, 512 becomes 524288; a missing fileSize reads as 0 and stays 0.
            int fileNumInByte = fileNum * 1024; // 下发单位是KB，转换为byte
            boolean isForce = data.optBoolean("isForce");
            long deliveryTime = data.optLong("deliveryTime");

            String s = "PushMessageReceiver -> handlerPushData 接收到推送消息: date - " + data.toString()
                    + "; isMPush - " + isMpush;
            LogUtils2.log("PushMessageReceiver", s);
            LoganReporter.getInstance().logMessage(s);
            if (deliveryTime > 0) {
                // Both sides are in seconds, so a push stamped 100 seconds before arrival reports
                // 100. No cost is reported when the stamp is missing or not positive.
                long deliveryTimeCost = LoganTimeUtils.now() / 1000 - deliveryTime;
                EventReporter2.reportEvent("logan_push_time_cost", buildPushTypeMap(isMpush), deliveryTimeCost);
            }

            //打点，传入的push
            EventReporter2.reportEvent("logan_input_push", buildPushTypeMap(isMpush), -1L);
            // MPush receipts are reported with 409 and SharkPush receipts with 408.
            int inputCode = isMpush ? 409 : 408;

            reportPushReceived(logDate, taskId, isWifi, isForce, source, inputCode);

            uploadPushLog(logDate, taskId, isWifi, fileNumInByte, isForce, source, LoganTimeUtils.now());
        } catch (Throwable throwable) {
            reportIllegalPush();
        }
    }

    @VisibleForTesting
    void reportPushReceived(String logDate, String taskId, boolean isWifi, boolean isForce, String source, int code) {
        // Receipt is reported only when loop sharding is supported, and that flag is fixed by the
        // first parsed config.
        if (ConstantConfig.isSupportLoopSharding()) {
            LogUtils2.log("PushMessageReceiver", "reportReceivePush: " + code);
            LoganReporter.getInstance().reportReceivePush(logDate, taskId, isWifi, isForce, source, code);
        }
    }

    @VisibleForTesting
    void uploadPushLog(String logDate, String taskId, boolean isWifi, int fileNum, boolean isForce, String source, long deliveryTime) {
        // The single log date becomes a one-element tag array; both paths send with type 2 and
        // realtime off.
        String[] tag = new String[]{logDate};
        if (ConstantConfig.isSupportLoopSharding()) {
            LoganReporter.getInstance().send(tag, taskId, isWifi, fileNum, 2, false, isForce, source, null, null, null, deliveryTime);
        } else {
            UploadManager2.getInstance().send(tag, taskId, isWifi, fileNum, 2, false, isForce, source, null, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String data;
            // Actions are compared case-insensitively; any other action is ignored without a
            // report.
            if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGElogan".equalsIgnoreCase(action)) {
                data = intent.getStringExtra("message");
                String s = "PushMessageReceiver -> onReceive 接收到 MPush 消息: date - " + data;
                LogUtils2.log("PushMessageReceiver", s);
                LoganReporter.getInstance().logMessage(s);
                if (TextUtils.isEmpty(data)) {
                    reportIllegalPush();
                    return;
                }
                handleMPushMessage(data);
                return;
            }
            // SharkPush 消息
            if ("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN".equalsIgnoreCase(action)) {
                data = intent.getStringExtra("message");
                String s = "PushMessageReceiver -> onReceive 接收到 SharkPush 消息: message - " + data;
                LogUtils2.log("PushMessageReceiver", s);
                LoganReporter.getInstance().logMessage(s);
                if (TextUtils.isEmpty(data)) {
                    reportIllegalPush();
                    return;
                }
                handleSharkPushMessage(data);
            }
        } catch (Exception e) {
            reportIllegalPush();
        }
    }
}
