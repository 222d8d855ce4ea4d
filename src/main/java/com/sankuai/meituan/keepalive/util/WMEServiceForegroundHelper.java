/*
 * Starts services and promotes them to foreground services with a notification on Android 8.0 and
 * above. On 8.0+, startServiceCompat defers startForegroundService to an idle handler on the
 * calling thread's message queue; on older versions it calls startService directly.
 * startForegroundWithChannel and startForeground first ensure the channel exists through
 * NotificationChannelHelper, then call service.startForeground with a notification from
 * buildNotificationWithChannel. Any exception from that step is logged and not rethrown.
 */
package com.sankuai.meituan.keepalive.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.sankuai.meituan.keepalive.KeepAliveUtils;

public class WMEServiceForegroundHelper {

    /**
     * Used whenever the caller passes 0, since startForeground does not accept an id of 0.
     */
    public static final int NOTIFICATION_ID = -37201;
    private static final String TAG = "WMEServiceForegroundHelper";

    public static void startServiceCompat(String caller, @NonNull final Context context, @NonNull final Intent intent) {
        KeepAliveUtils.logMessageWithTag(TAG, caller + " startService call" + " - SDK_INT:" + Build.VERSION.SDK_INT);
        if(context == null || intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getMainLooper();
            // The idle handler goes on the calling thread's own queue, so this must be called on a
            // thread that has a Looper.
            MessageQueue messageQueue = Looper.myQueue();
            //8.0及以上在当前线程空闲时再启动前台服务
            messageQueue.addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        KeepAliveUtils.logMessageWithTag(TAG, caller + " context.startForegroundService call");
                        // A service started this way must call startForeground shortly afterwards,
                        // or the platform stops it.
                        context.startForegroundService(intent);
                    }
                    // Returning false removes the handler after one run, so the service is started
                    // once per call.
                    return false;
                }
            });
        } else {
            KeepAliveUtils.logMessageWithTag(TAG, caller + " context.startService call");
            context.startService(intent);
        }
    }

    public static void startForegroundWithId(String caller, @NonNull final Service service, int notificationId) {
        startForegroundWithChannel(caller, service, notificationId, NotificationChannelHelper.NotificationConstant.NORMAL_CHANNEL_ID);
    }

    public static void startForegroundWithChannel(String caller, @NonNull final Service service, int notificationId, String channelId) {
        KeepAliveUtils.logMessageWithTag(TAG, caller + " startForegroundWithId" + " - SDK_INT:" + Build.VERSION.SDK_INT);
        if(service == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannelHelper.createChannelIfAbsent(service.getApplicationContext(), notificationManager, channelId);
                // A notificationId of 0 becomes NOTIFICATION_ID (-37201); any other value is used
                // as given.
                service.startForeground(notificationId == 0? NOTIFICATION_ID : notificationId, buildNotificationWithChannel(service, channelId));
            }
        } catch (Throwable e) {
            KeepAliveUtils.logError(e);
        }
    }

    /**
     * 尝试主动启动前台服务
     */
    public static void startForeground(String caller, @NonNull final Service service) {
        // Same as startForegroundWithChannel, but always uses the normal channel and
        // NOTIFICATION_ID.
        KeepAliveUtils.logMessageWithTag(TAG, caller + " startForeground" + " - SDK_INT:" + Build.VERSION.SDK_INT);
        if(service == null) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannelHelper.createChannelIfAbsent(service.getApplicationContext(), notificationManager, NotificationChannelHelper.NotificationConstant.NORMAL_CHANNEL_ID);
                service.startForeground(NOTIFICATION_ID, buildNotification(service));
                KeepAliveUtils.logMessageWithTag(TAG, caller + " service.startForeground call");
            } else {
                KeepAliveUtils.logMessageWithTag(TAG, caller + " service.startForeground not call");
            }
        } catch (Throwable e) {
            KeepAliveUtils.logError(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification buildNotification(@NonNull Service service) {
        return buildNotificationWithChannel(service, NotificationChannelHelper.NotificationConstant.NORMAL_CHANNEL_ID);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static Notification buildNotificationWithChannel(@NonNull Service service, String channelId) {
        Context applicationContext = service.getApplicationContext();
        // Tapping the notification opens the system app-details screen for this package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", applicationContext.getPackageName(), null);
        intent.setData(uri);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification built here shares one
        // PendingIntent, which is updated on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title is the config key, the text is the config name, and the small icon is the
        // application's icon.
        return new Notification.Builder(service, channelId)
                .setContentTitle(KeepAliveUtils.getConfigKey())
                .setContentText(KeepAliveUtils.getConfigName())
                .setSmallIcon(applicationContext.getApplicationInfo().icon)
                .setContentIntent(contentIntent)
                .build();
    }

}
