/*
 * Starts Android services in a way that works across API levels and puts them into the foreground
 * with a notification. Starters either try startService first and fall back to
 * startForegroundService, or use startForegroundService directly on Android O and later; each
 * successful start is recorded in a short queue that dumpRecentCommands prints. A service started
 * in foreground mode is expected to call startForegroundSafely or startForegroundCompat, which
 * take their notification from the registered provider or build a default one. All start paths log
 * exceptions instead of throwing them.
 */
package com.meituan.banma.base.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.meituan.banma.base.common.log.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BmServiceForegroundHelper {
    public static final String TAG = "BmServiceForegroundHelper";

    public static final String KEY_START_FOREGROUND = "KEY_START_FOREGROUND";

    // One fixed notification id is shared by every service put in the foreground here.
    public static final int FOREGROUND_NOTIFICATION_ID = -37201;
    public static final String DEFAULT_CHANNEL_ID = "default";
    public static final String CHANNEL_NAME = "其他";

    // Optional source of the foreground notification, set by setNotificationProvider and consulted
    // on each startForegroundSafely call; when null the default notification is used.
    private static FgNotificationProvider notificationProvider;

    public interface FgNotificationProvider  {
        @NonNull
        Notification createNotification();
    }

    /**
     * 调试用字段: 最近至多4条startService指令
     */
    private static final ConcurrentLinkedQueue<String> recentCommands = new ConcurrentLinkedQueue<>();

    // On Android O and later a notification needs a channel, so the low-importance default channel
    // is registered before building; the notification has empty title and text.
    private static Notification createDefaultNotification(Context context) {
        LogUtils.logDebug(TAG, "create default FgNotification.");
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = appContext.getSystemService(NotificationManager.class);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
        return new NotificationCompat.Builder(appContext, DEFAULT_CHANNEL_ID)
            .setContentTitle("")
            .setContentText("")
            .build();
    }

    // Lists the recorded commands oldest first, one per line; empty when nothing was started.
    public static String dumpRecentCommands() {
        StringBuilder builder = new StringBuilder();
        for (String one : recentCommands) {
            builder.append(one).append("\n");
        }
        return builder.toString();
    }

    private static void recordCommand(@NonNull Intent intent, boolean startFg) {
        // Trims to three entries before adding, so the queue holds at most four; concurrent
        // callers are not serialized and may briefly exceed that.
        while (recentCommands.size() > 3) {
            recentCommands.poll();
        }
        // Time is in whole seconds; the component is its short class name, or empty when the
        // intent has none.
        String info = "fg=" + startFg
            + " time=" + System.currentTimeMillis() / 1000
            + " act=" + intent.getAction()
            + " cmp=" + (intent.getComponent() == null ? "" : intent.getComponent().getShortClassName());
        recentCommands.add(info);
        LogUtils.logDebug(TAG, "startService! " + info);
    }

    /**
     * 将Service设置为前台Service
     *
     * @param service 需要设置的Service，可以是IntentService
     */
    public static void startForegroundSafely(@NonNull Service service) {
        try {
            Notification notification = null;
            if (notificationProvider != null) {
                notification = notificationProvider.createNotification();
            }
            // A provider returning null is handled like having no provider.
            if (notification == null) {
                notification = createDefaultNotification(service);
            }
            // The system requires this call after startForegroundService on Android O and later;
            // any exception, for example from the notification, is only logged.
            service.startForeground(FOREGROUND_NOTIFICATION_ID, notification);
            LogUtils.logDebug(TAG, "startForeground! Service="+service.getClass().getSimpleName());
        } catch (Exception e) {
            LogUtils.logError(TAG, "startForeground fail!\n"+ Log.getStackTraceString(e));
        }
    }

    /**
     * 将Service设置为前台Service，仅针对 android.os.Build.VERSION_CODES.O 及更高版本
     *
     * @param service 需要设置的Service，可以是IntentService
     */
    public static void startForegroundCompat(@NonNull Service service) {
        // Below Android O this does nothing, matching startServiceCompat, which only uses a
        // foreground start from O onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundSafely(service);
        }
    }

    /**
     * 先尝试startService启动Service，如果异常则尝试以前台模式启动
     * <p>
     * 参考 {@link #startServiceCompat(Context, Intent)}
     */
    public static void startServiceWithFallback(@NonNull Context context, @NonNull Intent intent) {
        // The command is recorded only after a start call returns without an exception.
        try {
            context.startService(intent);
            recordCommand(intent, false);
        } catch (Exception e) {
            LogUtils.logError(TAG, "startService fail!\n"+ Log.getStackTraceString(e));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The extra marks intents delivered through startForegroundService. Below Android
                // O a failed startService is only logged, with no second attempt.
                intent.putExtra(KEY_START_FOREGROUND, true);
                try {
                    context.startForegroundService(intent);
                    recordCommand(intent, true);
                } catch (Exception e2){
                    LogUtils.logError(TAG, "startForegroundService fail!\n"+ Log.getStackTraceString(e2));
                }
            }
        }
    }

    /**
     * 在 android.os.Build.VERSION_CODES.O 及更高版本以前台模式启动Service，更低版本使用startService
     */
    public static void startServiceCompat(@NonNull Context context, @NonNull Intent intent) {
        try {
            // From Android O every start is a foreground start, so the started service must then
            // put itself in the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(KEY_START_FOREGROUND, true);
                context.startForegroundService(intent);
                recordCommand(intent, true);
            } else {
                context.startService(intent);
                recordCommand(intent, false);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "startServiceCompat fail!\n"+ Log.getStackTraceString(e));
        }
    }

    // Replaces any earlier provider; passing null restores the default notification.
    public static void setNotificationProvider(FgNotificationProvider notificationProvider) {
        BmServiceForegroundHelper.notificationProvider = notificationProvider;
    }
}
