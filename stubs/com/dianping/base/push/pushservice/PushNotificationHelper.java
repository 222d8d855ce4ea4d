// Stand-in for the push SDK's notification helper: remembers handled message ids and posts a plain notification,
// which opens the message's url (if it has one) when tapped.
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PushNotificationHelper {
    private static final String CHANNEL_ID = "push";
    private static volatile PushNotificationHelper instance;
    private final Context context;
    private final Set<String> handled = Collections.synchronizedSet(new LinkedHashSet<String>());

    private PushNotificationHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PushNotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PushNotificationHelper.class) {
                if (instance == null) {
                    instance = new PushNotificationHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isMessageHandled(String pushMsgId) {
        return pushMsgId != null && handled.contains(pushMsgId);
    }

    public void markMessageHandled(String pushMsgId) {
        if (pushMsgId != null) {
            handled.add(pushMsgId);
        }
    }

    /**
     * Shows the message's title and content, opening its url, and marks it handled.
     */
    public void showNotification(JSONObject bundle) {
        String pushMsgId = bundle.optString("pushmsgid", "");
        markMessageHandled(pushMsgId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(bundle.optString("title", ""))
                .setContentText(bundle.optString("content", ""))
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setAutoCancel(true);
        String url = bundle.optString("url", "");
        if (!url.isEmpty()) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(context, pushMsgId.hashCode(), open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify(pushMsgId.hashCode(), builder.build());
    }
}
