package com.sankuai.meituan.keepalive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Helpers that enable the notification listener component and send the user to system settings to
 * grant it.
 */
public class KeepAliveNotificationUtil {
    public static final String TAG = "KeepAliveNotificationUtil";

    /**
     * 申请跳转的权限
     */
    public static void requestNotificationPermission(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        // Notification listener access exists from API 18 (JELLY_BEAN_MR2). On older releases
        // these helpers do nothing or report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        if (isNotificationListenerEnabled(activity)) {
            KeepAliveUtils.logMessageWithTag(TAG, "already GrantNotificationPermission");
        } else {
            // A disabled service component is not offered by the package manager, so it is enabled
            // before the settings screen opens.
            setNotificationListenerEnabled(activity, true);
            try {
                // No settings screen is opened for a finishing activity, so no result arrives in
                // that case.
                if (activity.isFinishing()) {
                    return;
                }
                final Intent toNotificationSetting = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                // The result comes back to the activity's onActivityResult with requestCode.
                activity.startActivityForResult(toNotificationSetting, requestCode);
            } catch (Exception exception) {
                KeepAliveUtils.logErrorWithTag(TAG, exception);
                return;
            }
        }
    }

    /**
     * 设置通知栏监听是否可用
     */
    public static void setNotificationListenerEnabled(Context context, boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }
        try {
            // Failures are swallowed, so callers get no sign that the state did not change.
            final ComponentName notificationListenerComponent = new ComponentName(context, MyNotificationListenerService.class);
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                packageManager.setComponentEnabledSetting(notificationListenerComponent,
                        enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception exception) {
        }
    }

    // 检测权限是否开启
    public static boolean isNotificationListenerEnabled(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        }
        // The secure setting lists enabled listener components. A null value returns false.
        // Otherwise the check is a substring match on the service class name.
        final String notificationListenerString = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");

        if (TextUtils.isEmpty(notificationListenerString)) {
            KeepAliveUtils.logMessage("string = null");
        } else {
            KeepAliveUtils.logMessage(notificationListenerString);
        }

        return notificationListenerString != null
                && notificationListenerString.contains(MyNotificationListenerService.class.getName());
    }

    public interface CheckGrantNotificationListener {
        boolean isGranted();

        void onPermissionCheck(Runnable runnable);
    }
}
