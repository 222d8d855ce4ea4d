/*
 * Answers device checks: whether a package is installed, whether the configuration text reports
 * certain multi-window markers, whether Build.MODEL is one of a fixed set, and whether the API
 * level is below 22. The first two return false on any exception instead of throwing.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return false;
        }

        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the empty
            // catch turns that into false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isHuaweiMultiWindow(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        try {
            Configuration configuration = context.getResources().getConfiguration();
            // Searches the text of Configuration.toString(), so the answer depends on that text's
            // format. If neither marker appears, the result is false.
            String configStr = configuration.toString();
            if (configStr.contains("hwMultiwindow-magic") || configStr.contains("hw-magic-windows")) {
                result = true;
            }
        } catch (Throwable t) {
        }
        return result;
    }

    public static boolean isSpecialModel() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // The match is exact apart from case. "TAH-AN00m" needs its own entry because
            // "TAH-AN00" does not match it.
            if (model.equalsIgnoreCase("RLI-AN00")
                    || model.equalsIgnoreCase("RLI-N29")
                    || model.equalsIgnoreCase("TAH-AN00")
                    || model.equalsIgnoreCase("TAH-N29")
                    || model.equalsIgnoreCase("TAH-AN00m")
                    || model.equalsIgnoreCase("RHA-AN00m")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBelowLollipopMr1() {
        // True only on API 21 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
