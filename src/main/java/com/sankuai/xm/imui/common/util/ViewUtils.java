package com.sankuai.xm.imui.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the IM UI kit.
 */
public class ViewUtils {

    /**
     * Whether child is a direct child of parent.
     */
    public static boolean containsChild(View parent, View child) {
        if (!(parent instanceof ViewGroup) || child == null) {
            return false;
        }
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) == child) {
                return true;
            }
        }
        return false;
    }
}
