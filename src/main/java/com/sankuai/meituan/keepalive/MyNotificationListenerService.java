/*
 * Notification listener service whose only work is to put itself in the foreground on the normal
 * channel, in both onCreate and onStartCommand, and to log each listener callback to the
 * keep-alive callback; it reads and changes no notifications.
 */
package com.sankuai.meituan.keepalive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.sankuai.meituan.keepalive.util.WMEServiceForegroundHelper;

@SuppressLint({"NewApi", "OverrideAbstract"})
public class MyNotificationListenerService extends NotificationListenerService {
    private static final String TAG = "ListenerService";

    private static final String DEFAULT_CHANNEL_NAME = "wm_notification_normal";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated here as well as in onCreate, so every start command, not only the first
        // creation, is followed by a foreground request.
        WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, 0, DEFAULT_CHANNEL_NAME);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, 0, DEFAULT_CHANNEL_NAME);
    }

    @Override
    public void onListenerConnected() {
        KeepAliveUtils.logMessageWithTag(TAG, "onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        KeepAliveUtils.logMessageWithTag(TAG, "onNotificationPosted");

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        KeepAliveUtils.logMessageWithTag(TAG, "onNotificationRemoved");
    }

    // Both the one- and two-argument posted and removed callbacks are overridden, each with its
    // own log text, so the log shows which variant the system invoked.
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        KeepAliveUtils.logMessageWithTag(TAG, "onNotificationRemoved sbn");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        KeepAliveUtils.logMessageWithTag(TAG, "onNotificationPosted sbn");
    }
}
