package com.sankuai.xm.base.util;

import android.app.Activity;

/**
 * Activity helpers of the SDK's base module.
 */
public class ActivityUtils {

    /**
     * Whether the activity is there and neither finishing nor destroyed.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
