// Stand-in for the immersive-window library's helper: applies a configuration's bar states to an activity's window.
package com.yunxian.immerse;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmerseHelper {

    private final Activity activity;

    public ImmerseHelper(Activity activity, ImmerseConfiguration configuration) {
        this.activity = activity;
        apply(configuration);
    }

    private void apply(ImmerseConfiguration configuration) {
        Window window = activity.getWindow();
        if (window == null || configuration == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        switch (configuration.statusBarState) {
            case ImmerseConfiguration.BAR_STATE_HIDDEN:
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case ImmerseConfiguration.BAR_STATE_TRANSLUCENT:
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                break;
            default:
                break;
        }
        if (configuration.navigationBarState == ImmerseConfiguration.BAR_STATE_HIDDEN) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Paints the status bar in the given colour.
     */
    public void setStatusBarColor(int color) {
        Window window = activity.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }
}
