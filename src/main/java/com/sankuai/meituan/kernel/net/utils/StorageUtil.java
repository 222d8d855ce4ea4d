package com.sankuai.meituan.kernel.net.utils;

import android.content.Context;

import com.meituan.android.cipstorage.CIPStorageCenter;

/**
 * The network kernel's switches, kept in its own storage channel (the debug panel's keys live
 * there too).
 */
public final class StorageUtil {
    static final String CHANNEL = "mtplatform_network_kernel";
    static final String KEY_CANDY_ENABLE = "enable_candy_interceptor";
    static final String KEY_RISK_INTERCEPTOR_ENABLE = "enable_risk_interceptor";

    private StorageUtil() {
    }

    public static CIPStorageCenter getStorageCenter(Context context) {
        return CIPStorageCenter.instance(context, CHANNEL);
    }

    /**
     * Requests are signed unless the switch is turned off.
     */
    public static boolean isCandyEnabled(Context context) {
        return getStorageCenter(context).getBoolean(KEY_CANDY_ENABLE, true);
    }

    /**
     * The risk component signs requests unless the switch is turned off; else the guard SDK does.
     */
    public static boolean isRiskInterceptorEnabled(Context context) {
        return getStorageCenter(context).getBoolean(KEY_RISK_INTERCEPTOR_ENABLE, true);
    }
}
