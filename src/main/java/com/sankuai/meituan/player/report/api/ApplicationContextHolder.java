package com.sankuai.meituan.player.report.api;

import android.content.Context;

/**
 * The application context that MTVodReportHandlerFactory keeps for the loaded report handler.
 */
public class ApplicationContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        ApplicationContextHolder.context = context;
    }
}
