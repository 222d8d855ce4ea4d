package com.meituan.msi.util;

import android.app.Activity;
import android.os.Build;
import android.util.Pair;
import android.view.View;

/**
 * Status bar helpers for the API layer.
 */
public class StatusBarUtils {

    /**
     * Switches the status bar to dark icons on a light bar (light = true) or back. Returns whether
     * it was done and, when not, why.
     */
    public static Pair<Boolean, String> setStatusBarStyleLight(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null) {
            return new Pair<>(false, "activity is null");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new Pair<>(false, "not supported below Android 6.0");
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        return new Pair<>(true, null);
    }
}
