package com.sankuai.meituan.kernel.net.utils;

import android.util.Log;

import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;

/**
 * The network kernel's log: written only while the kernel's debug switch is on.
 */
public final class LogUtil {
    private static final String TAG = "MTNetKernel";

    private LogUtil() {
    }

    public static void log(String message) {
        if (NetAnalyseInfoSingleton.isDebug2()) {
            Log.d(TAG, message);
        }
    }
}
