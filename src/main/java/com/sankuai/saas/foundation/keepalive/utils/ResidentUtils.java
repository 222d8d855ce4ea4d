/*
 * Produces everything the resident notification needs, with remote values from HornService falling
 * back to local defaults. getMatchedNotification picks a title and content pair from the destroy
 * flag, network status and idle state. getNotificationChannelConfig parses a JSON channel
 * description, with a per-key fallback, into a NotificationChannelConfig for NotificationUtils.
 * The notification id and start delay are read from Horn, and a local default is returned when
 * Horn supplies none. Every Horn lookup goes through BundlePlatform.getService on each call, so
 * nothing is cached between calls.
 */
package com.sankuai.saas.foundation.keepalive.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.parser.JsonParser;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.keepalive.KeepAliveResidentConfig;
import com.sankuai.saas.foundation.keepalive.compat.IKeepAliveResidentConfig;
import com.sankuai.saas.foundation.keepalive.model.NotificationChannelConfig;
import com.sankuai.saas.framework.BundlePlatform;

public class ResidentUtils {

  /**
   * Used as the channel name both when the whole JSON config is absent and when it lacks a "name"
   * key.
   */
  public static String DEFAULT_RESIDENT_CHANNEL_TITLE = "接单服务";
  /**
   * Each %s in these templates is filled with the "cnAppName" context parameter. The WEAK_NET and
   * NONE_NET content strings have no placeholder and are used as is.
   */
  private static final String NORMAL_TITLE_TEMPLATE = "%s正常接单中";
  private static final String NORMAL_CONTENT_TEMPLATE = "看不到该通知时，请立即打开%s确保订单提醒正常";
  private static final String WEAK_NET_TITLE_TEMPLATE = "%s检测当前网络较差";
  private static final String WEAK_NET_CONTENT_TEMPLATE = "网络较差会影响订单提醒，请确保网络环境正常";
  private static final String NONE_NET_TITLE_TEMPLATE = "%s检测当前无网络";
  private static final String NONE_NET_CONTENT_TEMPLATE = "网络无连接会影响订单提醒，请确保网络环境正常";
  private static final String LIMITED_NET_TITLE_TEMPLATE = "%s被限制网络访问";
  private static final String LIMITED_NET_CONTENT_TEMPLATE = "网络被限制访问，请立即打开%s确保订单提醒正常";

  /**
   * The fallback notification id. It is also substituted when Horn returns 0.
   */
  private static final int RESIDENT_SERVICE_NOTIFICATION_ID = -37201;
  private static final long DEFAULT_START_DELAY = 100;

  @Nullable
  public static IKeepAliveResidentConfig CONFIG = new KeepAliveResidentConfig();


  public interface Actions {
    String ACTION_NET_STATUS_CHANGED = "com.sankuai.scsx.NET_STATUS_CHANGED";
    String ACTION_IDLE_CHANGED = "com.sankuai.scsx.IDLE_MODE_CHANGED";
  }

  public interface Key {
    String NET_STATUS = "com.sankuai.scsx.resident.extra.NET_STATUS";
    String IDLE = "com.sankuai.scsx.resident.extra.IDLE_MODE";
  }

  public interface NotificationConstant {
    /**
     * getNotificationChannelConfig does not read this constant; its defaults use IMPORTANCE_LOW
     * instead.
     */
    int RESIDENT_NOTIFICATION_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;

    String RESIDENT_NOTIFICATION_CHANNEL_ID = "resident_notification";
  }

  /**
   * @return Key: Notification title,Value notification content
   */
  public static Pair<String, String> getMatchedNotification(int netStatus, boolean isIdle, boolean destroy) {
    String title = null;
    String content = null;
    if (destroy) {
      HornService hornService = BundlePlatform.getService(HornService.class);
      // On destroy both texts come only from Horn, and each is null if Horn has no value.
      title = hornService.getString("keepalive_resident_destroy_title", null);
      content = hornService.getString("keepalive_resident_destroy_content", null);
    } else if (netStatus == 0) {
      title = String.format(NORMAL_TITLE_TEMPLATE, SaContext.getParam("cnAppName"));
      content = String.format(NORMAL_CONTENT_TEMPLATE, SaContext.getParam("cnAppName"));
    } else if (isIdle) {
      title = String.format(LIMITED_NET_TITLE_TEMPLATE, SaContext.getParam("cnAppName"));
      content = String.format(LIMITED_NET_CONTENT_TEMPLATE, SaContext.getParam("cnAppName"));
    } else if (netStatus == 2) {
      title = String.format(NONE_NET_TITLE_TEMPLATE, SaContext.getParam("cnAppName"));
      content = NONE_NET_CONTENT_TEMPLATE;
    } else if (netStatus == 1) {
      title = String.format(WEAK_NET_TITLE_TEMPLATE, SaContext.getParam("cnAppName"));
      content = WEAK_NET_CONTENT_TEMPLATE;
    }

    return Pair.create(title, content);
  }

  public static NotificationChannelConfig getNotificationChannelConfig() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    String channelConfigStr = hornService.getString("keepalive_resident_notification_config", null);

    JSONObject channelConfig = JsonParser.parseJsonObject(channelConfigStr);

    NotificationChannelConfig.Builder builder = new NotificationChannelConfig.Builder();

    // If the JSON is missing or does not parse, a fixed default channel is returned: low
    // importance, public visibility, silent, no light and no badge.
    if (channelConfig == null) {
      builder.setId(NotificationConstant.RESIDENT_NOTIFICATION_CHANNEL_ID);
      builder.setName(DEFAULT_RESIDENT_CHANNEL_TITLE);
      builder.setImportance(NotificationManager.IMPORTANCE_LOW);
      builder.setVisibility(Notification.VISIBILITY_PUBLIC);
      builder.setEnableSound(false);
      builder.setEnableLight(false);
      builder.setShowBadge(false);

      return builder.build();
    }

    if (channelConfig.containsKey("id")) {
      // A present key whose value is null or empty reaches build() and fails its non-empty check;
      // it does not fall back to the default id. The same holds for "name".
      builder.setId(channelConfig.getString("id"));
    } else {
      builder.setId(NotificationConstant.RESIDENT_NOTIFICATION_CHANNEL_ID);
    }

    if (channelConfig.containsKey("name")) {
      builder.setName(channelConfig.getString("name"));
    } else {
      builder.setName(DEFAULT_RESIDENT_CHANNEL_TITLE);
    }

    if (channelConfig.containsKey("desc")) {
      builder.setDesc(channelConfig.getString("desc"));
    }

    if (channelConfig.containsKey("group")) {
      builder.setGroup(channelConfig.getString("group"));
    }

    if (channelConfig.containsKey("importance")) {
      // fastjson's getIntValue turns a null value into 0, so {"importance":null} yields importance
      // 0, not the low default.
      builder.setImportance(channelConfig.getIntValue("importance"));
    } else {
      builder.setImportance(NotificationManager.IMPORTANCE_LOW);
    }

    if (channelConfig.containsKey("visibility")) {
      builder.setVisibility(channelConfig.getIntValue("visibility"));
    } else {
      builder.setVisibility(Notification.VISIBILITY_PUBLIC);
    }

    if (channelConfig.containsKey("enableSound")) {
      boolean enableSound = channelConfig.getBooleanValue("enableSound");
      builder.setEnableSound(enableSound);
      // "sound" is read only when sound is enabled. If Uri.parse throws, for example on a null
      // string, the error is logged and sound stays null, so the channel keeps the platform
      // default sound.
      if (enableSound && channelConfig.containsKey("sound")) {
        String soundUri = channelConfig.getString("sound");
        try {
          Uri uri = Uri.parse(soundUri);
          if (uri != null) {
            builder.setSound(uri);
          }
        } catch (Exception e) {
          SaLogger.debugWithThrowable(Constants.LOG_SCENE, "parse uri fail", e);
        }
      }
    } else {
      builder.setEnableSound(false);
    }

    if (channelConfig.containsKey("enableLight")) {
      boolean enableLight = channelConfig.getBooleanValue("enableLight");
      builder.setEnableLight(enableLight);
      // The colour is read only when light is enabled. Otherwise it stays at the builder default
      // of 0.
      if (enableLight && channelConfig.containsKey("lightColor")) {
        builder.setLightColor(channelConfig.getIntValue("lightColor"));
      }
    } else {
      builder.setEnableLight(false);
    }

    if (channelConfig.containsKey("vibrationPattern")) {
      JSONArray vibratePatternArray = channelConfig.getJSONArray("vibrationPattern");
      int length = vibratePatternArray.size();
      // Each JSON number is copied into a long[]; for example [0,500,200] becomes {0,500,200}.
      // Without the key, the pattern stays null.
      long[] vibratePattern = new long[length];
      for (int i = 0; i < length; i++) {
        vibratePattern[i] = vibratePatternArray.getLongValue(i);
      }

      builder.setVibrationPattern(vibratePattern);
    }

    // Unlike the builder default of true, a missing "showBadge" key here means no badge.
    builder.setShowBadge(channelConfig.containsKey("showBadge") && channelConfig.getBooleanValue("showBadge"));

    return builder.build();
  }

  public static int getResidentServiceNotificationId() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    int residentServiceNotificationId = hornService.getInt("keepalive_resident_notification_id", RESIDENT_SERVICE_NOTIFICATION_ID);

    // A Horn value of 0 is treated as unset and mapped to -37201. Any other value, negative ones
    // included, is returned unchanged.
    return residentServiceNotificationId != 0 ? residentServiceNotificationId : RESIDENT_SERVICE_NOTIFICATION_ID;
  }

  public static long getStartDelay() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    // Returns the Horn value, or 100 when Horn has none. No range check is applied.
    return hornService.getLong("keepalive_resident_start_delay", DEFAULT_START_DELAY);
  }
}
