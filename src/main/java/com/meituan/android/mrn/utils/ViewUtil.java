package com.meituan.android.mrn.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class ViewUtil {

    /**
     * Allocated once on first use and refreshed on every measurement.
     */
    private static Point screenSize;

    private static void initScreenSize(Context context) {
        if (screenSize == null) {
            screenSize = new Point();
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getSize(screenSize);
    }

    /**
     * Whether the view lies outside the screen, with the screen bounds extended
     * by offsetPercent of the screen size on every side.
     */
    public static boolean isOutsideScreen(View view, float offsetPercent) {
        if (view == null) {
            return false;
        }

        initScreenSize(view.getContext());

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int right = left + view.getWidth();
        int top = location[1];
        int bottom = top + view.getHeight();
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;

        // offsetPercent 0.1 on a 1080-px-wide screen extends the bounds by 108 px on each side. A
        // view only partly beyond those bounds counts as inside.
        float xOffset = (float) screenWidth * offsetPercent;
        float yOffset = (float) screenHeight * offsetPercent;

        return right < -xOffset ||
                top > (float) screenHeight + yOffset ||
                left > (float) screenWidth + xOffset ||
                bottom < -yOffset;
    }

    /**
     * Get outside screen state of a view.
     *
     * @see ViewUtil#isOutsideScreen(View, float)
     */
    public static boolean isOutsideScreenDefault(View view) {
        return ViewUtil.isOutsideScreen(view, 0.0f);
    }

}
