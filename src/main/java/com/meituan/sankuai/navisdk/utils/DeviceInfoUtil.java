package com.meituan.sankuai.navisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.meituan.uuid.GetUUID;

import java.util.UUID;

/**
 * Device and app identity used to tag navigation logs, reports and uploads, and screen metrics.
 */
public class DeviceInfoUtil {

    private static final String SP_NAME = "mtnavi_device_info";
    private static final String KEY_UNION_ID = "union_id";

    private static volatile String sUnionId;

    private DeviceInfoUtil() {
    }

    /**
     * The app's uuid; when the uuid service has none yet, the device union id.
     */
    public static String getUuid(Context context) {
        if (context == null) {
            return "";
        }
        String uuid = null;
        try {
            uuid = GetUUID.getInstance().getSyncUUID(context, null);
        } catch (Throwable ignored) {
            // the uuid service is not ready; fall back to the union id
        }
        return TextUtils.isEmpty(uuid) ? getUnionId(context) : uuid;
    }

    /**
     * An id for this installation, made once and kept in the SDK's preferences.
     */
    public static String getUnionId(Context context) {
        if (sUnionId != null) {
            return sUnionId;
        }
        if (context == null) {
            return "";
        }
        synchronized (DeviceInfoUtil.class) {
            if (sUnionId == null) {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String id = sp.getString(KEY_UNION_ID, null);
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_UNION_ID, id).apply();
                }
                sUnionId = id;
            }
        }
        return sUnionId;
    }

    /**
     * The system's id for this device (ANDROID_ID); the union id where the system gives none.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getUnionId(context) : id;
    }

    /**
     * The app's label, or its package name when it has no label.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return TextUtils.isEmpty(label) ? context.getPackageName() : label.toString();
    }

    public static int getScreenWidth(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        return resources.getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
