/*
 * Builds and registers an Android notification channel from push JSON. buildChannel reads each
 * setting from pushJson under its long key when pushJson is present, otherwise from compatJson
 * under its short c_ key. It collects the settings in a ChannelInfo and hands that to
 * createChannel. createChannel needs Push to hold a context and Android O or later. It creates the
 * optional group, maps the string flags onto channel options, and registers the channel, returning
 * it or null when nothing was created.
 */
package com.dianping.base.push.pushservice.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.Log;
import com.dianping.base.push.pushservice.Push;

import org.json.JSONObject;

public final class PushChannelUtil {
    private static final String TAG = "PushChannelUtil";

    /**
     * Every setting is kept as a raw string. Absent keys arrive as empty strings rather than null,
     * because optString supplies the values.
     */
    private static final class ChannelInfo {
        private String channelId;
        private String channelName;
        private String channelDescription;
        private String channelImportance;
        private String channelGroup;
        private String channelVibration;
        private String channelLock;
        private String channelLight;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationChannel createChannel(ChannelInfo channelInfo) {

        if (null == channelInfo) {
            return null;
        }

        Context context = Push.getContext();
        if (context == null) {
            Log.error(TAG, "push not init");
            return null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        String channelId = channelInfo.channelId;
        String channelName = channelInfo.channelName;
        String channelDesc = channelInfo.channelDescription;
        String channelImportance = channelInfo.channelImportance;
        String channelGroup = channelInfo.channelGroup;
        String channelVibration = channelInfo.channelVibration;
        String channelLock = channelInfo.channelLock;
        String channelLight = channelInfo.channelLight;
        Log.debug(TAG, "channelId = " + channelId + ", channelName = " + channelName + ", channelDesc = " + channelDesc + ", channelImportance = " + channelImportance
                + ", channelGroup = " + channelGroup + ", channelVibration = " + channelVibration + ", channelLock = " + channelLock + ", channelLight = " + channelLight);

        // Fetched before the id and name check, so an empty id or name returns null without
        // creating a group or channel.
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // 如果渠道id或渠道名称为空，则不创建渠道
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
            return null;
        }

        NotificationChannelGroup group = null;
        // 渠道分组
        if (!TextUtils.isEmpty(channelGroup)) {
            // The group string serves as both the group id and its display name.
            group = new NotificationChannelGroup(channelGroup, channelGroup);
            notificationManager.createNotificationChannelGroup(group);
        }

        // An importance that cannot be parsed, including the empty string from a missing key, is
        // logged and leaves IMPORTANCE_DEFAULT.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        try {
            importance = Integer.parseInt(channelImportance);
        } catch (Exception e) {
            Log.error(TAG, e.toString());
        }
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

        if (null != group) {
            notificationChannel.setGroup(group.getId());
        }

        if (!TextUtils.isEmpty(channelDesc)) {
            notificationChannel.setDescription(channelDesc);
        }

        // Only the exact string 1 turns vibration, public lock-screen visibility or lights on. Any
        // other value, empty included, turns them off and makes lock-screen visibility secret.
        notificationChannel.enableVibration("1".equals(channelVibration));

        if ("1".equals(channelLock)) {

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        } else {

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        }

        notificationChannel.enableLights("1".equals(channelLight));

        // For an id that is already registered, Android updates only limited fields such as name
        // and description, so other settings here may not take effect.
        notificationManager.createNotificationChannel(notificationChannel);

        return notificationChannel;
    }

    public static NotificationChannel buildChannel(JSONObject compatJson, JSONObject pushJson) {

        // Returns null only when both objects are null, since one present object is enough to
        // proceed.
        if (null == pushJson && null == compatJson) {
            return null;
        }

        ChannelInfo channelInfo = new ChannelInfo();

        channelInfo.channelId = optChannelValue(compatJson, pushJson, "c_id", "channelId");
        channelInfo.channelDescription = optChannelValue(compatJson, pushJson, "c_des", "description");
        channelInfo.channelName = optChannelValue(compatJson, pushJson, "c_name", "channelName");
        channelInfo.channelImportance = optChannelValue(compatJson, pushJson, "c_imp", "importance");
        channelInfo.channelGroup = optChannelValue(compatJson, pushJson, "c_group", "group");
        channelInfo.channelVibration = optChannelValue(compatJson, pushJson, "c_vib", "vibration");
        channelInfo.channelLock = optChannelValue(compatJson, pushJson, "c_lock", "lockVision");
        channelInfo.channelLight = optChannelValue(compatJson, pushJson, "c_light", "light");

        return createChannel(channelInfo);
    }

    private static String optChannelValue(JSONObject compatJson, JSONObject pushJson, String compatKey, String pushKey) {
        // pushJson wins whenever it is non-null, even if it lacks the key. For example, pushJson
        // {} with compatJson {c_id: a} gives an empty channelId, so createChannel returns null.
        if (pushJson != null) {
            return pushJson.optString(pushKey);
        } else if (compatJson != null) {
            return compatJson.optString(compatKey);
        } else {
            return "";
        }
    }
}
