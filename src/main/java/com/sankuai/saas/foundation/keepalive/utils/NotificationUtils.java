/*
 * Turns a NotificationChannelConfig into an Android NotificationChannel and registers it with the
 * system NotificationManager. It reports success as a boolean: true for pre-O devices, a null
 * config or a successful registration, and false when the service is missing or registration
 * throws.
 */
package com.sankuai.saas.foundation.keepalive.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.keepalive.model.NotificationChannelConfig;

public class NotificationUtils {

  /**
   * 创建通知通道，只适用于 Android 8.0 及以上的设备
   */
  public static boolean createNotificationChannel(NotificationChannelConfig config) {
    // Channels do not exist below Android 8.0, so there is nothing to create and the call counts
    // as success.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return true;
    }

    // A null config is also treated as success rather than failure.
    if (config == null) {
      return true;
    }

    NotificationManager manager = (NotificationManager) SaContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    if (manager == null) {
      return false;
    }

    // 通道对象
    NotificationChannel channel = new NotificationChannel(
        config.getId(),
        config.getName(),
        config.getImportance()
    );
    // The description and group are applied only when non-empty. Otherwise the channel keeps the
    // platform defaults.
    if (!TextUtils.isEmpty(config.getDesc())) {
      channel.setDescription(config.getDesc());
    }

    if (!TextUtils.isEmpty(config.getGroup())) {
      channel.setGroup(config.getGroup());
    }

    // 设置锁屏可见
    channel.setLockscreenVisibility(config.getVisibility());

    // 设置声音
    if (config.enableSound()) {
      // When sound is enabled but no Uri was given, setSound is skipped and the channel keeps the
      // platform default sound.
      if (config.getSound() != null) {
        channel.setSound(config.getSound(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
      }
    } else {
      // Disabling sound has to clear it explicitly, because a new channel otherwise carries the
      // default sound.
      channel.setSound(null, null);
    }

    // 设置闪光
    if (config.enableLight()) {
      channel.enableLights(true);
      channel.setLightColor(config.getLightColor());
    } else {
      channel.enableLights(false);
    }

    // 设置震动
    channel.setVibrationPattern(config.getVibrationPattern());

    // 设置角标
    channel.setShowBadge(config.isShowBadge());

    try {
      // 若之前已经创建过，createNotificationChannel 会静默忽略此次操作
      manager.createNotificationChannel(channel);
      return true;
    } catch (Exception e) {
      SaLogger.debugWithThrowable(Constants.LOG_SCENE, "occur an error when create notification channel", e);
      return false;
    }
  }
}
