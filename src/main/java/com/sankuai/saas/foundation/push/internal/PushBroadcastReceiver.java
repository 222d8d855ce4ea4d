/*
 * Receives push SDK broadcasts and routes them by action: pass-through messages, new push tokens
 * and connection status changes, while any other action is ignored. Messages are parsed into a
 * PushMessage, acknowledged to the SDK and handed to PushMsgManager. Status changes update
 * PushStatusManager and are logged through CodeLogger. In beta builds with a stored debug flag,
 * status changes also show a toast.
 */
package com.sankuai.saas.foundation.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Push;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.ToastUtils;
import com.sankuai.saas.foundation.push.enumeration.PushStatus;
import com.sankuai.saas.foundation.push.manager.PushManager;
import com.sankuai.saas.foundation.push.manager.PushMsgManager;
import com.sankuai.saas.foundation.push.manager.PushStatusManager;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.foundation.push.util.ParserUtils;
import com.sankuai.saas.foundation.push.util.PushLogUtil;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public final class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE")) {
            onReceiveThroughMsg(intent);
        } else if (TextUtils.equals(action, "com.dianping.dpmtpush.RECEIVE_TOKEN")) {
            // Each token broadcast triggers reportPushToken(true) unconditionally; nothing here
            // checks whether the token actually changed.
            SaLogger.debug("app", "receive new pushToken, the token is " + Push.getPushToken(context));
            PushManager.getInstance().reportPushToken(true);
        } else if (TextUtils.equals(action, "com.dianping.dpmtpush.RECEIVE_STATUS")) {
            onReceivePushState(intent);
        }
    }

    private void onReceivePushState(Intent intent) {
        // A missing status extra is read as disconnected, so an incomplete broadcast marks the
        // channel down rather than leaving the previous state in place.
        int status = IntentUtils.getIntExtraSafe(intent, "status", PushStatus.STATUS_DISCONNECTED);
        PushStatusManager.getInstance().updatePushStatus(status);
        CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("push")
                .setEvent("state_change")
                .setType(0)
                .setLevel(1)
                .putValue("status", status + "")
                .setTitle("【DPPush】状态发生变化,新status : " + status)
                .report();
        if (SaContext.isBeta()) {
            // The toast needs both a beta build and the push_debug_output_tip flag in
            // WeaklyConfigService, and that flag defaults to false.
            boolean value = BundlePlatform.getService(WeaklyConfigService.class)
                    .getBoolean("push_debug_output_tip", false);
            if (value) {
                showHintToast(status);
            }
        }
    }

    private void onReceiveThroughMsg(Intent intent) {
        String pushMsg = IntentUtils.getStringExtra(intent, "message");
        PushMessage dpPushMsg = ParserUtils.parsePushMsg(pushMsg);
        // A null parse result skips delivery entirely. Only production builds report it as an
        // error; other builds drop it silently.
        if (dpPushMsg != null) {
            PushLogUtil.getDPPushLocalReportBase("onReceiveThroughMsg", "收到DPPush消息! - "
                    + dpPushMsg.getContent()).putValue("content", dpPushMsg).report();
            // Arrival is reported with the raw message before dispatch, so it is already
            // acknowledged even if the handler later throws.
            Push.reportMessageArrived(SaContext.getContext(), dpPushMsg.getRawMessage());
            PushMsgManager.getInstance().onReceiveDpPushMsg(dpPushMsg);
        } else {
            if (SaContext.isProduction()) {
                CodeLogger.reportError("app", "receive_msg", "receive an empty msg", null);
            }
        }
    }

    private void showHintToast(int status) {
        // Statuses outside the four PushStatus values show no toast.
        switch (status) {
            case PushStatus.STATUS_CONNECTING:
                ToastUtils.showShortToast("Push通道正在连接");
                break;
            case PushStatus.STATUS_CONNECTED:
                ToastUtils.showShortToast("Push通道已连接");
                break;
            case PushStatus.STATUS_DISCONNECTED:
                ToastUtils.showShortToast("Push通道已断开，请重新启动push");
                break;
            case PushStatus.STATUS_RECONNECT_AFTER:
                ToastUtils.showShortToast("Push通道将稍候重连");
                break;
        }
    }
}
