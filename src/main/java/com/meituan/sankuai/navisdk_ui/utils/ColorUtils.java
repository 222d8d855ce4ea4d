/*
 * Linearly blends two ARGB colours channel by channel, and applies a blend of two style-manager
 * colours to a text view.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.graphics.Color;
import android.widget.TextView;

import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;

public class ColorUtils {
    /**
     * Ratio 0 gives the start colour and 1 gives the end colour. Each channel is interpolated and
     * truncated; for example, halfway from black to white gives 127 for R, G and B.
     */
    public static int blendColor(float ratio, int startValue, int endValue) {
        int startInt = startValue;
        int startA = Color.alpha(startInt);
        int startR = Color.red(startInt);
        int startG = Color.green(startInt);
        int startB = Color.blue(startInt);

        int endInt = endValue;
        int endA = Color.alpha(endInt);
        int endR = Color.red(endInt);
        int endG = Color.green(endInt);
        int endB = Color.blue(endInt);

        return Color.argb((int) (startA + ratio * (endA - startA)), (int) (startR + ratio * (endR - startR)),
                (int) (startG + ratio * (endG - startG)), (int) (startB + ratio * (endB - startB)));
    }

    /**
     * Both resource ids are first resolved to colours through MNStyleManager; a null view does
     * nothing.
     */
    public static void setBlendedTextColor(TextView textView, float ratio, int colorRes1, int colorRes2) {
        if (null == textView) return;
        final int color = blendColor(ratio, MNStyleManager.getColor(colorRes1), MNStyleManager.getColor(colorRes2));
        textView.setTextColor(color);
    }
}
