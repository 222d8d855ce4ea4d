/*
 * Builds pre-filled log messages for push reporting. Both methods set scene app, level 0, type 0
 * and the caller's event, and they differ only in the module, push or shark, and in the bracketed
 * prefix put before the title.
 */
package com.sankuai.saas.foundation.push.util;

import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.foundation.log.IMessage;

/**
 * 消息报表的共用方法
 */
public class PushLogUtil {
    public static IMessage getDPPushLocalReportBase(String event, String title) {
        return CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("push")
                .setEvent(event)
                .setLevel(0)
                .setType(0)
                .setTitle("【DPPush】 " + title);
    }

    public static IMessage getSharkLocalReportBase(String event, String title) {
        return CodeLogger.obtainMessage()
                .setScene("app")
                .setModule("shark")
                .setEvent(event)
                .setLevel(0)
                .setType(0)
                .setTitle("【SharkPush】 " + title);
    }
}
