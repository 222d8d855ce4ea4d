/*
 * Returns the application context from the registered environment info, falling back to the
 * current Application found by reflection when none is set.
 */
package com.meituan.mtwebkit.internal.env;

import android.content.Context;

import com.meituan.mtwebkit.internal.AndroidReflectHelper;

public class MTWebViewEnvManager {
    public static Context getAppContext() {
        IMTWebViewEnvInfo envInfo = MTWebViewEnvInstance.getInstance().getEnvInfo();
        if (envInfo != null) {
            return envInfo.getApplicationContext();
        }

        // 环境信息未设置时通过反射获取应用上下文
        return AndroidReflectHelper.getCurrentApplication().getApplicationContext();
    }
}
