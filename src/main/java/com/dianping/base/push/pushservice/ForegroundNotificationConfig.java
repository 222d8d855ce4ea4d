/*
 * Mutable holder for a notification's title, body text and click PendingIntent. Its fields are
 * public and can be set directly.
 */
package com.dianping.base.push.pushservice;

import android.app.PendingIntent;

/**
 * 通知栏配置
 */

public class ForegroundNotificationConfig {
    /**
     * 通知栏标题
     */
    public String title;
    /**
     * 通知栏内容
     */
    public String contentText;
    /**
     * 通知跳转的PendingIntent
     */
    public PendingIntent contentIntent;

    /**
     * Leaves every field null, for callers that assign the fields one by one.
     */
    public ForegroundNotificationConfig() {
    }

    public ForegroundNotificationConfig(String title, String contentText, PendingIntent contentIntent) {
        this.title = title;
        this.contentText = contentText;
        this.contentIntent = contentIntent;
    }
}
