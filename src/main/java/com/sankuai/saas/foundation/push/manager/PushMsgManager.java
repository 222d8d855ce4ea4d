/*
 * Receives push notifications and SharkPush payloads, deduplicates them by message id through
 * PushStorageManager, and hands them to the IPushMsgHandler held in Constants. Both entry points
 * post their work to HandlerSchedulers, so parsing, storage queries and handler calls run there
 * instead of on the receiving thread. Notifications without an operation field go through
 * dispatchDpPushMsg. Notifications carrying one, and raw SharkPush bytes, are parsed as operation
 * JSON in dispatchOperationMsg and tagged NOTIFICATION or SHARK as their source. clearExpiredMsg
 * prunes old id records.
 */
package com.sankuai.saas.foundation.push.manager;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.time.SntpClock;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.push.Constants;
import com.sankuai.saas.foundation.push.handler.IPushMsgHandler;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.foundation.push.util.ParserUtils;
import com.sankuai.saas.foundation.push.util.PushLogUtil;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.JsonParser;

public class PushMsgManager {
    private final HandlerSchedulers schedulers = HandlerSchedulers.getInstance();
    private final PushStorageManager pushStorageManager = PushStorageManager.getInstance();

    private PushMsgManager() {
    }

    private static class InnerHolder {
        private static final PushMsgManager INSTANCE = new PushMsgManager();
    }

    public static PushMsgManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    /**
     * 清理失效的消息Id
     */
    public void clearExpiredMsg() {
        // Retention comes from Horn config. The default of 7 days gives 7*24*3600*1000 =
        // 604,800,000 ms, so records stamped more than a week before now are dropped. A negative
        // setting is clamped to 0, which removes every record older than the current time, and the
        // 24L keeps the product in long arithmetic.
        int expireDay = BundlePlatform.getService(HornService.class).getInt("push_expire_day", 7);
        expireDay = Math.max(expireDay, 0);

        final long baseTimestamp = SntpClock.currentTimeMillis();
        final long expireTimestamp = baseTimestamp - expireDay * 24L * 3600 * 1000;
        PushStorageManager.getInstance().clearExpiredMsgId(expireTimestamp);
    }

    /**
     * 收到推送消息时处理
     */
    public void onReceiveDpPushMsg(@NonNull PushMessage dpPushMsg) {
        final JSONObject extra = dpPushMsg.getExtra();
        // An empty extra, or one without the operation key, is an ordinary notification. Otherwise
        // the operation string is dispatched with source NOTIFICATION and the original message
        // attached, so the handler can tell where it came from.
        if (extra == null || extra.size() <= 0 || !extra.containsKey("operation")) {
            // 是普通推送消息
            schedulers.post(2, () -> dispatchDpPushMsg(dpPushMsg));
        } else {
            // 是透传消息  推送携带SharkPush操作消息
            schedulers.post(2, () -> dispatchOperationMsg(extra.getString("operation"), "NOTIFICATION", dpPushMsg));
        }
    }

    /**
     * 当收到SharkPush消息时处理
     */
    public void onReceiveSharkMsg(byte[] resp) {
        // SharkPush has no PushMessage, so null is passed, and the bytes are decoded with the
        // platform default charset.
        schedulers.post(2, () -> dispatchOperationMsg(new String(resp), "SHARK", null));
    }

    /**
     * 分发
     */
    private void dispatchDpPushMsg(@NonNull PushMessage dpPushMsg) {
        final IPushMsgHandler handler = Constants.PUSH_MSG_HANDLER;
        if (handler == null) {
            return;
        }
        Uri uri = null;
        // A parse failure is only logged; uri stays null and the message is still handled below.
        try {
            uri = Uri.parse(dpPushMsg.getUrl());
        } catch (Exception e) {
            SaLogger.warnWithThrowable("PushMsgManager", "dispatchDpPushMsg exception", e);
        }
        final String msgIdRaw = ParserUtils.getUriString(uri, "msgId", null);
        final long msgId = NumberUtils.parseLong(msgIdRaw, 0L);
        // Without a usable msgId (absent or unparsable, both giving 0) no dedupe is possible, so
        // such a message is delivered every time and never recorded.
        if (msgId == 0L) {
            handler.onReceiveDpPushMsg(dpPushMsg);
            return;
        }

        // Dedupe here is scoped to source NOTIFICATION, the same source under which
        // operation-carrying notifications are recorded by recordMsgId.
        final boolean checkMsgExist = pushStorageManager.checkMsgIdExist(msgId, "NOTIFICATION");
        if (checkMsgExist) {
            handler.onReceiveRedundantDpPushMsg(dpPushMsg);
        } else {
            // 默认为0，如果拿不到serialNum
            final String serialNumRaw = ParserUtils.getUriString(uri, "serialNum", null);
            final int serialNum = NumberUtils.parseInt(serialNumRaw, 0);
            // The id is stored before the handler runs, so it stays recorded even if the handler
            // throws.
            pushStorageManager.insertMsgId(msgId, serialNum, "NOTIFICATION");
            handler.onReceiveDpPushMsg(dpPushMsg);
        }
    }

    /**
     * 分发operation消息
     */
    private void dispatchOperationMsg(String operationMsg, String source, @Nullable PushMessage dpPushMsg) {
        final JSONObject operationJObj = JsonParser.parseJsonObject(operationMsg);
        String msg = "收到SharkPush消息!";
        if (operationJObj != null) {
            if (operationJObj.containsKey("msgId")) {
                msg = msg + " msgId: " + operationJObj.getString("msgId");
            }
            if (operationJObj.containsKey("operation")) {
                String operation = operationJObj.getString("operation");
                msg = msg + " operation: " + operation;
                if (TextUtils.equals("audio", operation) && operationJObj.containsKey("fileName")) {
                    msg = msg + " fileName: " + operationJObj.getString("fileName");
                }
            }
        }
        // Logging happens before the handler and content checks, so every received payload is
        // reported, including unparsable or empty ones. msgContent is null when parsing failed.
        PushLogUtil.getSharkLocalReportBase("ReceivePush", msg)
                .putValue("msgContent", operationJObj)
                .report();

        final IPushMsgHandler handler = Constants.PUSH_MSG_HANDLER;
        if (handler == null) {
            return;
        }
        if (operationJObj == null || operationJObj.size() == 0) {
            return;
        }
        // For example, {"msgId":5,"fileName":"a.mp3"} gains operation=audio and continues, while
        // {"msgId":5} alone has neither operation nor combo and is dropped below.
        if (!operationJObj.containsKey("operation") && operationJObj.containsKey("fileName")) {
            // 兼容一下语音消息
            operationJObj.put("operation", "audio");
        }
        if (!operationJObj.containsKey("operation") && !operationJObj.containsKey("combo")) {
            // 空消息不处理
            return;
        }

        // 判断是否为重复消息
        final boolean redundant = isRedundantOperationMsg(operationJObj, source);
        if (redundant) {
            msg = "重复SharkPush消息: " + (operationJObj.containsKey("msgId") ? operationJObj.getString("msgId") : "");
            PushLogUtil.getSharkLocalReportBase("ReceivePush", msg)
                    .putValue("msgContent", operationJObj)
                    .report();
            // Redundant messages still reach the handler, through a separate callback, together
            // with the source and the notification (null for SharkPush).
            handler.onReceiveRedundantOperationMsg(operationJObj, source, dpPushMsg);
        } else {
            // 非重复消息，记录消息
            recordMsgId(operationJObj, source);
            handler.onReceiveOperationMsg(operationJObj, source, dpPushMsg);
        }
    }

    /**
     * Without strictUnique, an id counts as seen only for the same source. For example, msgId 5
     * recorded from SHARK and then arriving as NOTIFICATION is new, but with strictUnique=true it
     * is redundant whatever the source. A lookup error is logged and the message is treated as
     * new, and a payload without msgId is never redundant.
     */
    private boolean isRedundantOperationMsg(JSONObject operationJObj, String source) {
        if (operationJObj.containsKey("msgId")) {
            try {
                final long msgId = operationJObj.getLongValue("msgId");
                final boolean strictUnique = operationJObj.containsKey("strictUnique")
                        && operationJObj.getBooleanValue("strictUnique");
                if (strictUnique) {
                    return pushStorageManager.checkMsgIdExist(msgId);
                } else {
                    return pushStorageManager.checkMsgIdExist(msgId, source);
                }
            } catch (Exception e) {
                PushLogUtil.getSharkLocalReportBase("ReceivePush", "判断消息是否重复异常")
                        .putValue("msgContent", operationJObj)
                        .setThrowable(e)
                        .report();
            }
        }
        return false;
    }

    /**
     * Stores the id under the given source, with a missing serialNum read as 0 by getIntValue.
     * Errors are logged and swallowed, so the handler still receives the message.
     */
    private void recordMsgId(JSONObject operationJObj, String source) {
        if (operationJObj.containsKey("msgId")) {
            try {
                final long msgId = operationJObj.getLongValue("msgId");
                final int serialNum = operationJObj.getIntValue("serialNum");
                pushStorageManager.insertMsgId(msgId, serialNum, source);
            } catch (Exception e) {
                SaLogger.warnWithThrowable("PushMsgManager", "recordMsgId exception", e);
            }
        }
    }
}
