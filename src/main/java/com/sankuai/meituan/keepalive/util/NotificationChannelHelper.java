/*
 * Defines four notification channel ids with their importances, and creates the matching Android
 * 8.0+ channel on demand. createChannelIfAbsent does all the building. It does nothing when the
 * manager is null, when the platform is below 8.0, or when the channel already exists; otherwise
 * it picks the channel settings by id. Channel names are KeepAliveUtils.getConfigKey() followed by
 * a string resource, except the poll channel, which uses the config key alone. Exceptions are
 * logged and not thrown.
 */
package com.sankuai.meituan.keepalive.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.sankuai.keepalive.R;
import com.sankuai.meituan.keepalive.KeepAliveUtils;

/**
 * 通知Helper,封装创建Channel的逻辑
 */
public class NotificationChannelHelper {

    public interface NotificationConstant {
        /**
         * 默认渠道
         */
        public static final String NORMAL_CHANNEL_ID = "wm_notification_normal";
        /**
         * Minimum importance, which the foreground-service notifications in
         * WMEServiceForegroundHelper use by default.
         */
        public static final int NORMAL_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_MIN;
        /**
         * 轮询渠道
         */
        public static final String POLL_CHANNEL_ID = "wm_notification_poll";
        public static final int POLL_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_MIN;
        /**
         * 震动渠道
         */
        public static final String VIBRATE_CHANNEL_ID = "wm_notification_vibrate";
        /**
         * Default importance, for the vibrate and sound channels that are meant to alert.
         */
        public static final int VIBRATE_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
        /**
         * 声音渠道
         */
        public static final String SOUND_CHANNEL_ID = "wm_notification_sound";
        public static final int     SOUND_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

        /**
        * 手机震动模式
        * */
        public static final long[] VIBRATE_PATTERN = { 0, 1000 }; // off, on

    }

    /**
     * 删除Channel
     */
    public static void deleteChannel(NotificationManager manager, String id) {
        // A null manager or a platform below 8.0 leaves this as a no-op.
        try {
            if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.deleteNotificationChannel(id);
            }
        } catch (Exception e) {
            KeepAliveUtils.logError(e);
        }
    }

    /**
     * 创建Channel
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context, String id) {
        // context must not be null. @TargetApi only silences lint, and the version check happens
        // inside createChannelIfAbsent.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannelIfAbsent(context, manager, id);
    }

    /**
     * 如果不存在channel则创建Channel
     */
    public static void createChannelIfAbsent(Context context, NotificationManager manager, String id) {
        if(manager == null) {
            return;
        }
        try {
            // An existing channel is left untouched, so changes to the settings below reach only
            // devices where the channel does not exist yet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(id) == null) {
                NotificationChannel channel = null;
                // A null id makes the switch throw, and the catch below just logs it.
                switch (id) {
                    case NotificationConstant.POLL_CHANNEL_ID:
                        channel = new NotificationChannel(
                                NotificationConstant.POLL_CHANNEL_ID,
                                KeepAliveUtils.getConfigKey(),
                                NotificationConstant.POLL_CHANNEL_IMPORTANCE);
                        // Clearing the sound keeps the poll channel silent.
                        channel.setSound(null, null);
                        break;
                    case NotificationConstant.VIBRATE_CHANNEL_ID:
                        String key = KeepAliveUtils.getConfigKey() + context.getString(R.string.wm_notification_channel_vibrate);
                        channel = new NotificationChannel(
                                NotificationConstant.VIBRATE_CHANNEL_ID,
                                key,
                                NotificationConstant.VIBRATE_CHANNEL_IMPORTANCE);
                        channel.enableLights(true);
                        channel.setLightColor(Color.GREEN);
                        channel.enableVibration(true);
                        channel.setVibrationPattern(NotificationConstant.VIBRATE_PATTERN);
                        // The vibrate channel vibrates and lights up, but has no sound.
                        channel.setSound(null, null);
                        break;
                    case NotificationConstant.SOUND_CHANNEL_ID:
                        String name = KeepAliveUtils.getConfigKey() + context.getString(R.string.wm_notification_channel_sound);
                        channel = new NotificationChannel(
                                NotificationConstant.SOUND_CHANNEL_ID,
                                name,
                                NotificationConstant.SOUND_CHANNEL_IMPORTANCE);
                        // setSound is not called here, so the sound channel keeps the system
                        // default sound.
                        channel.enableLights(true);
                        channel.setLightColor(Color.GREEN);
                        break;
                    case NotificationConstant.NORMAL_CHANNEL_ID:
                    // An unknown id creates the channel under NORMAL_CHANNEL_ID, not under the
                    // requested id. getNotificationChannel(id) therefore stays null, and this
                    // branch runs again on the next call.
                    default:
                        String desc = KeepAliveUtils.getConfigKey() + context.getString(R.string.wm_notification_channel_normal);
                        channel = new NotificationChannel(
                                NotificationConstant.NORMAL_CHANNEL_ID,
                                desc,
                                NotificationConstant.NORMAL_CHANNEL_IMPORTANCE);
                        channel.setSound(null, null);
                        break;
                }
                manager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            KeepAliveUtils.logError(e);
        }
    }
}
