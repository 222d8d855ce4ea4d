// Stand-in for the React Native UI manager's display metrics: the window and screen sizes the
// layout uses, read from the Android resources and display.
package com.facebook.react.uimanager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayMetricsHolder {

    private static DisplayMetrics sWindowDisplayMetrics;
    private static DisplayMetrics sScreenDisplayMetrics;

    /** Null until initDisplayMetrics has run. */
    public static DisplayMetrics getWindowDisplayMetrics() {
        return sWindowDisplayMetrics;
    }

    /** Null until initDisplayMetrics has run. */
    public static DisplayMetrics getScreenDisplayMetrics() {
        return sScreenDisplayMetrics;
    }

    /** Takes fresh copies of the window metrics (resources) and the real screen metrics. */
    public static void initDisplayMetrics(Context context) {
        DisplayMetrics window = new DisplayMetrics();
        window.setTo(context.getResources().getDisplayMetrics());
        DisplayMetrics screen = new DisplayMetrics();
        screen.setTo(window);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(screen);
        }
        sWindowDisplayMetrics = window;
        sScreenDisplayMetrics = screen;
    }
}
