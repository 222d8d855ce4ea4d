package com.dianping.agentsdk.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The agent SDK's view helpers.
 */
public class ViewUtils {

    /** dp to pixels at the screen's density, rounded. */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether two params differ in size, margins or (for frame params) gravity; a null differs from any params. */
    public static boolean isLayoutParamsChanged(ViewGroup.MarginLayoutParams a, ViewGroup.MarginLayoutParams b) {
        if (a == null || b == null) {
            return a != b;
        }
        if (a.width != b.width || a.height != b.height || a.leftMargin != b.leftMargin || a.topMargin != b.topMargin
                || a.rightMargin != b.rightMargin || a.bottomMargin != b.bottomMargin) {
            return true;
        }
        return a instanceof FrameLayout.LayoutParams && b instanceof FrameLayout.LayoutParams
                && ((FrameLayout.LayoutParams) a).gravity != ((FrameLayout.LayoutParams) b).gravity;
    }
}
