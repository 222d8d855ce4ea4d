/*
 * Posts a system notification for a "notify" push operation and reports, as a flag, whether
 * notifications can be seen. handle parses the JSON into NotifyMsg with defaults, shows the
 * notification as a side effect, then maps the message to 0 or 2048 through
 * hasNotificationPermission. The screen options and the importance threshold are read from Horn
 * once, in the constructor. The large icon is decoded once and cached. Because showNotification
 * runs first, the channel checked afterwards has already been created whenever a notification was
 * posted.
 */
package com.sankuai.saas.biz.push.operation;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.biz.push.InnerNotificationActivity;
import com.sankuai.saas.biz.push.PushConstants;
import com.sankuai.saas.biz.push.util.ParserUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.DrawableUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.push.ICommonAppPushConfig;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.NumberUtils;

import rx.Observable;

public final class NotifyMsgHandler implements IOperationHandler {

    public static final String notifyType = "notify";

    public static final String nativeConfigKey = "empower_native_config";

    public static final String enableFullScreenKey = "enableFullScreen";

    public static final String enableLockScreenKey = "enableLockScreen";

    /**
     * Fallback vibration: no delay, then 500 ms on. Used when a message's pattern is empty or has
     * an odd length.
     */
    private static final long[] defaultVibratePattern = { 0, 500 };

    /**
     * Fallback light timing as on and off milliseconds. Used unless a message supplies exactly two
     * values.
     */
    private static final int[] defaultLightPattern = { 1000, 500 };

    private static class NotifyMsg {

        /**
         * Defaults to the app name parameter and is replaced only by a non-empty title.
         */
        private String title = SaContext.getParam("cnAppName");

        private String content;

        private String url;

        /**
         * Serves as both the notification id and the PendingIntent request code.
         */
        private int msgId = 0;

        private int alert = 7; // 1,2,4 表示 sound、vibrate、light，7 表示全部启用

        private long[] vibratePattern = defaultVibratePattern;

        private int lightColor = 0xffffff00; // 默认黄灯

        private int[] lightPattern = defaultLightPattern;

        private String channelId;

        private String channelName;

    }

    /**
     * msgId comes first from channel. If that is absent or 0, it comes from msgId (a long
     * truncated to int), else from dpMsgId parsed as a long with the current time as fallback.
     * Example: dpMsgId "x" gives (int) System.currentTimeMillis(). With none of these keys msgId
     * stays 0, so such messages share one id. Array fields are stored unchecked here;
     * showNotification validates them.
     */
    private static NotifyMsg parseNotifyMsg(JSONObject jsonObject) {
        NotifyMsg notifyMsg = new NotifyMsg();
        if (!TextUtils.isEmpty(jsonObject.getString("title"))) {
            notifyMsg.title = jsonObject.getString("title");
        }
        notifyMsg.content = jsonObject.getString("content");
        notifyMsg.url = jsonObject.getString("url");
        if (jsonObject.containsKey("channel")) {
            notifyMsg.msgId = jsonObject.getIntValue("channel");
        }
        if (notifyMsg.msgId == 0) {
            if (jsonObject.containsKey("msgId")) {
                notifyMsg.msgId = (int) jsonObject.getLongValue("msgId");
            } else if (jsonObject.containsKey("dpMsgId")) {
                notifyMsg.msgId = (int) NumberUtils.parseLongOr(jsonObject.getString("dpMsgId"), System.currentTimeMillis());
            }
        }
        String channelId = jsonObject.getString("channelId");
        String type = PushConstants.NOTIFICATION_BEAN.type;
        notifyMsg.channelId = StringUtils.getOrDefaultIfEmpty(channelId, type);
        String channelName = jsonObject.getString("channelName");
        String label = PushConstants.NOTIFICATION_BEAN.label;
        notifyMsg.channelName = StringUtils.getOrDefaultIfEmpty(channelName, label);
        if (jsonObject.containsKey("alert")) {
            notifyMsg.alert = jsonObject.getIntValue("alert");
        }
        if (jsonObject.containsKey("vibratePattern")) {
            notifyMsg.vibratePattern = ParserUtils.toLongArray(jsonObject.getJSONArray("vibratePattern"));
        }
        if (jsonObject.containsKey("lightColor")) {
            notifyMsg.lightColor = jsonObject.getIntValue("lightColor");
        }
        if (jsonObject.containsKey("lightPattern")) {
            notifyMsg.lightPattern = ParserUtils.toIntArray(jsonObject.getJSONArray("lightPattern"));
        }
        return notifyMsg;
    }

    /**
     * Cached large icon; loadNotificationIcon keeps it once a decode succeeds.
     */
    private Bitmap notificationIcon;

    private boolean fullScreenEnabled;

    private boolean lockScreenEnabled;

    /**
     * Lowest channel importance treated as visible. Read from Horn with default 1, and raised to
     * at least 1 where it is used.
     */
    private int minNotifyImportance;

    /**
     * The Horn values are read only here, so later config changes need a new instance.
     */
    public NotifyMsgHandler() {
        HornService hornService = BundlePlatform.getService(HornService.class);
        fullScreenEnabled =
                hornService.getBoolean(nativeConfigKey, enableFullScreenKey, false);
        lockScreenEnabled =
                hornService.getBoolean(nativeConfigKey, enableLockScreenKey, false);
        minNotifyImportance = hornService.getInt("push_report_min_notify_importance", 1);
    }

    /**
     * Only on Android 8.0 and later. Importance comes from the push message's channel info, else
     * IMPORTANCE_DEFAULT. For a channel that already exists with this id, Android can only lower
     * its importance, so raising it in a later message has no effect.
     */
    private void createChannel(@NonNull NotificationManager notificationManager,
            @NonNull NotifyMsg notifyMsg, PushMessage pushMessage) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = pushMessage == null || pushMessage.getChannelInfo() == null
                    ? NotificationManager.IMPORTANCE_DEFAULT
                    : pushMessage.getChannelInfo().importance;
            NotificationChannel channel =
                    new NotificationChannel(notifyMsg.channelId,
                            notifyMsg.channelName,
                            importance);
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * When config is absent, or decoding yields null, nothing is cached and the next call tries
     * again.
     */
    private Bitmap loadNotificationIcon() {
        ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;
        if (this.notificationIcon == null && config != null) {
            this.notificationIcon =
                    DrawableUtils.decodeBitmap(config.getNotificationIcon());
        }
        return this.notificationIcon;
    }

    /**
     * Starts from the app-wide switch. On Android 8.0+, if that switch is on and the message's
     * channel exists, the channel importance must reach max(minNotifyImportance, 1). With the
     * default of 1, an importance of 0 fails and 1 passes. If the channel is not found the
     * app-wide result stands, and any exception counts as no permission.
     */
    private boolean hasNotificationPermission(NotifyMsg notifyMsg) {
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(SaContext.getContext());
            boolean result = manager.areNotificationsEnabled();
            boolean cuntinueCheck = result && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            if (cuntinueCheck && !TextUtils.isEmpty(notifyMsg.channelId)) {
                NotificationManager nm = (NotificationManager) SaContext.getContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    NotificationChannel channel = nm.getNotificationChannel(notifyMsg.channelId);
                    if (channel != null) {
                        int importance = channel.getImportance();
                        return importance >= Math.max(minNotifyImportance, 1);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            SaLogger.debugWithThrowable("NotifyMsgHandler", "hasNotificationPermission exception", e);
            return false;
        }
    }

    private Integer computePermissionFlags(NotifyMsg notifyMsg) {
        return this.hasNotificationPermission(notifyMsg)
                ? 0
                : 2048;
    }

    /**
     * The full-screen intent reuses the tap intent, so both open the same screen.
     */
    private void applyScreenOptions(NotificationCompat.Builder builder,
            PendingIntent intent) {
        if (fullScreenEnabled) {
            builder.setFullScreenIntent(intent, true);
        }
        if (lockScreenEnabled) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
    }

    /**
     * Nothing is posted when the system service is missing or the message has no url. In that case
     * no channel is created either.
     */
    private void showNotification(@NonNull NotifyMsg notifyMsg,
            @Nullable PushMessage pushMessage) {
        Context context = SaContext.getContext();
        NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null || TextUtils.isEmpty(notifyMsg.url)) {
            return;
        }

        this.createChannel(notificationManager, notifyMsg, pushMessage);

        // PRIORITY_MAX affects ranking only before Android 8.0; from then on the channel
        // importance decides.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, notifyMsg.channelId)
                        .setTicker(notifyMsg.content)
                        .setContentTitle(notifyMsg.title)
                        .setContentText(notifyMsg.content)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true);

        // 大图标
        Bitmap icon = this.loadNotificationIcon();
        if (icon != null) {
            builder.setLargeIcon(icon);
        }

        // 小图标
        ICommonAppPushConfig config = PushConstants.NOTIFICATION_BEAN.config;
        if (config != null) {
            builder.setSmallIcon(config.getNotificationSmallIconForL())
                    .setColor(SaContext
                            .getContext()
                            .getResources()
                            .getColor(config.getNotificationSmallIconBgColorForL()));
        } else if (config != null) {
            builder.setSmallIcon(config.getNotificationSmallIcon());
        }

        // 声音
        if ((notifyMsg.alert & 0x1) > 0) {
            // Bit 1 of alert. On Android 8.0+ the channel's own settings take the place of the
            // sound, vibration and lights set on the builder.
            builder.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // 震动
        if ((notifyMsg.alert & 0x2) > 0) {
            // Accepts only a non-empty pattern of even length. Example: [0,300,200] has length 3,
            // so the default {0,500} is used.
            if (notifyMsg.vibratePattern != null
                    && notifyMsg.vibratePattern.length > 0
                    && notifyMsg.vibratePattern.length % 2 == 0) {
                builder.setVibrate(notifyMsg.vibratePattern);
            } else {
                builder.setVibrate(defaultVibratePattern);
            }
        }

        // 指示灯
        if ((notifyMsg.alert & 0x4) > 0) {
            // Example: [800] has length 1 and falls back to {1000,500}; [200,200] is used as 200
            // ms on and 200 ms off.
            int[] lightPattern = (notifyMsg.lightPattern == null
                    || notifyMsg.lightPattern.length != 2) ? defaultLightPattern
                            : notifyMsg.lightPattern;
            builder.setLights(notifyMsg.lightColor, lightPattern[0], lightPattern[1]);
        }

        // Explicit intent to the in-app activity, carrying the url and, when present, the push
        // message for that activity to read.
        Intent intent = new Intent(context, InnerNotificationActivity.class);
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("Key_url", notifyMsg.url);
        if(pushMessage != null) {
            bundle.putParcelable("Key_push_message", pushMessage);
        }
        intent.putExtras(bundle);
        // Keyed by msgId with FLAG_UPDATE_CURRENT, so a later message with the same msgId replaces
        // the extras of the earlier pending intent.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        notifyMsg.msgId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);
        this.applyScreenOptions(builder, contentIntent);

        // The category is set only when the push message carries channel info.
        if (pushMessage != null && pushMessage.getChannelInfo() != null) {
                builder.setCategory(pushMessage.getChannelInfo().category);
        }

        // 使用统一的 id，保证为一条消息通知
        notificationManager.cancel(notifyMsg.msgId);
        // Follows a cancel of the same id, which removes the earlier notification so this one is
        // posted anew rather than updated in place.
        notificationManager.notify(notifyMsg.msgId, builder.build());
    }

    @Override
    public Observable<Integer> handle(@NonNull JSONObject jsonObject,
            @Nullable PushMessage pushMessage) {
        // fromCallable defers parsing to subscription. The permission flag is computed after the
        // notification attempt.
        return Observable
                .fromCallable(() -> parseNotifyMsg(jsonObject))
                .doOnNext(msg -> showNotification(msg, pushMessage))
                .map(msg -> computePermissionFlags(msg));
    }

}
