// Stand-in for the immersive-window library's global config: remembers the app context and reads the status bar height.
package com.yunxian.immerse.manager;

import android.content.Context;
import android.content.res.Resources;

public final class ImmerseGlobalConfig {

    private static final ImmerseGlobalConfig INSTANCE = new ImmerseGlobalConfig();

    private Context context;
    private int statusBarHeight = -1;

    private ImmerseGlobalConfig() {
    }

    public static ImmerseGlobalConfig getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.context = context == null ? null : context.getApplicationContext();
        INSTANCE.statusBarHeight = -1;
    }

    /**
     * The status bar height in pixels, 0 when unknown.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight < 0) {
            int height = 0;
            Resources res = context == null ? Resources.getSystem() : context.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                height = res.getDimensionPixelSize(id);
            }
            statusBarHeight = height;
        }
        return statusBarHeight;
    }
}
