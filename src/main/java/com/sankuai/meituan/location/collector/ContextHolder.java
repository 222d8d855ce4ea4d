package com.sankuai.meituan.location.collector;

import android.content.Context;

/**
 * Holds the application context the collector reads settings and files with.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
