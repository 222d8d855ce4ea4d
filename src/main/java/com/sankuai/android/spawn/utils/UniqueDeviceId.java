package com.sankuai.android.spawn.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Every call returns the same constant, whatever prefix or context is passed, so the value cannot
 * tell devices apart.
 */
public class UniqueDeviceId {

    /**
     * 获取设备Uuid
     *
     * @param context 上下文
     * @return device id
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        // Passes an empty prefix, which getFixedDeviceId does not use.
        return getFixedDeviceId("", context);
    }

    /**
     * 获取设备Uuid
     *
     * @param prefix  前缀（未使用）
     * @param context 上下文
     * @return device id
     */
    @Deprecated
    @SuppressLint("MissingPermission")
    public static String getFixedDeviceId(String prefix, Context context) {
        // return a fake deviceId
        return "DeviceId0";
    }
}
