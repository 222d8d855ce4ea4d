/*
 * Posts a persistent notification that opens DebugBoardActivity when tapped, as an IDebugEntrance.
 * show creates the channel on Android O and later, builds the notification with the app's icon as
 * large icon, marks it ongoing and posts it under a fixed id; dismiss cancels that same id. Both
 * return without effect when no NotificationManager was obtained.
 */
package com.sankuai.saas.foundation.debug.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.DrawableUtils;
import com.sankuai.saas.foundation.R;

public final class DebugNotification
        implements IDebugEntrance {

    /**
     * Fixed id, so each show replaces the earlier notification and dismiss cancels it.
     */
    private final int notificationId = 0x00000000;

    @NonNull
    private final Context context;

    @Nullable
    private final NotificationManager nm;

    /**
     * Cached app icon; if decoding returned null, the next show tries again.
     */
    private Bitmap iconBitmap = null;

    public DebugNotification(@NonNull Context context) {
        this.context = context;
        this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O; earlier versions post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || null == nm) {
            return;
        }

        // Must match the channel id given to the builder in show.
        final String channelId = "Debug";
        final String channelName = "Debug调试使用";
        // Low importance posts the notification without sound.
        final int importance = NotificationManager.IMPORTANCE_LOW;
        final NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(false);
        nm.createNotificationChannel(channel);
    }

    private void readIcon() {
        if (null == iconBitmap) {
            int icon = SaContext.getContext().getApplicationInfo().icon;
            iconBitmap = DrawableUtils.decodeBitmap(icon);
        }
    }

    @Override
    public void dismiss() {
        if (null != nm) {
            nm.cancel(notificationId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void show() {
        if (null == nm) {
            return;
        }

        final Intent resultIntent = new Intent(SaContext.getContext(), DebugBoardActivity.class);
        // NEW_TASK is needed because the activity is started from the notification with the
        // application context rather than from an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // FLAG_UPDATE_CURRENT lets a later show reuse this PendingIntent while replacing its
        // extras with the new intent's.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(SaContext.getContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        final String channelId = "Debug";
        createNotificationChannel();
        // Title comes from the cnAppName parameter, falling back to DebugBoard; auto-cancel is
        // off, so tapping leaves the notification in place.
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context, channelId).setContentTitle(SaContext.getParamOrDefault("cnAppName","DebugBoard")).setContentText("Debug调试面板入口").setCategory("reminder").setContentIntent(resultPendingIntent).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.saas_foundation_debug_notify_small).setAutoCancel(false);
        readIcon();
        if (null != iconBitmap) {
            notifyBuilder = notifyBuilder.setLargeIcon(iconBitmap);
        }
        // The ongoing flag is added after building so the user cannot swipe the notification away;
        // dismiss removes it.
        final Notification notification = notifyBuilder.build();
        // Notification.FLAG_ONGOING_EVENT
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
        nm.notify(notificationId, notification);
    }
}
