/*
 * Treats a null Activity, one that is finishing, or one already destroyed as unusable; any other
 * Activity counts as usable.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.app.Activity;

import androidx.annotation.Nullable;

public class ActivityUtils {

    public static boolean isActivityUnusable(@Nullable Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

}
