package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers for the status bar styling.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Lets the window draw the system bars' backgrounds itself, so a status bar colour shows. */
    public static void prepareActivityWindow(Activity activity) {
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
