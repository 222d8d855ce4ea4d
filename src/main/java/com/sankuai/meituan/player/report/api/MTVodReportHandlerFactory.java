/*
 * Finds the reporting handler by reflection once and keeps it in a static field that getHandler
 * returns; setHandler can install or clear one directly.
 */
package com.sankuai.meituan.player.report.api;

import android.content.Context;
import android.util.Log;

public class MTVodReportHandlerFactory {
    private static boolean tryLoaded = false;

    private static IMTVodReportEventHandler handler;

    public static void tryLoadHandler(Context context) {
        // A null context leaves tryLoaded false, so a later call with a real context still tries.
        // After one attempt, whether it succeeded or failed, later calls return at once.
        if (context == null || tryLoaded) return;
        tryLoaded = true;
        try {
            String clazz = "com.sankuai.meituan.player.report.MTVodReportEventManager";
            Object instance = Class.forName(clazz).getConstructor().newInstance();
            if (instance instanceof IMTVodReportEventHandler) {
                ApplicationContextHolder.setContext(context.getApplicationContext());
                MTVodReportHandlerFactory.setHandler((IMTVodReportEventHandler) instance);
            }
        } catch (Exception ex) {
            Log.d("MTVodReportFactory", "tryLoad: failed cause by " + ex.toString());
        }
    }

    public static IMTVodReportEventHandler getHandler() {
        return handler;
    }

    public static void setHandler(IMTVodReportEventHandler handler) {
        MTVodReportHandlerFactory.handler = handler;
    }
}
