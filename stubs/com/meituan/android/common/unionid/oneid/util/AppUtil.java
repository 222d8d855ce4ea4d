// Stand-in for the device-id SDK's app helper: collects the basic device information once.
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public final class AppUtil {

    private static final Map<String, String> DEVICE_INFO = new HashMap<>();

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
}
