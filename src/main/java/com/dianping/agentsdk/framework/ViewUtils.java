package com.dianping.agentsdk.framework;

import android.content.Context;

/**
 * The agent SDK's view helpers.
 */
public class ViewUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
