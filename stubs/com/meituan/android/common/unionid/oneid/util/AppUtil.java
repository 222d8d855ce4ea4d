// Stand-in for the device-id SDK's app helper: collects the basic device information once and keeps a local id for this install; a daily check falls due on a new day.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AppUtil {

    private static final Map<String, String> DEVICE_INFO = new HashMap<>();
    private static final String PREFS = "oneid_local";
    private static final String KEY_LOCAL_ID = "localId";

    private AppUtil() {
    }

    public static synchronized void initDeviceInfo(Context context) {
        DEVICE_INFO.put("brand", Build.BRAND);
        DEVICE_INFO.put("model", Build.MODEL);
        DEVICE_INFO.put("os", String.valueOf(Build.VERSION.SDK_INT));
        DEVICE_INFO.put("package", context.getPackageName());
    }

    public static synchronized Map<String, String> getDeviceInfo() {
        return new HashMap<>(DEVICE_INFO);
    }

    /**
     * A random id made on first call and kept for this install; null without a context.
     */
    public static synchronized String getLocalId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_LOCAL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_LOCAL_ID, id).apply();
        }
        return id;
    }

    /**
     * Whether a check made at that time is due again: it was made before today.
     */
    public static boolean checkOverdue(long lastCheckTime) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        return lastCheckTime < today.getTimeInMillis();
    }
}
