/*
 * Wraps a message in a new map under REPORTER_LOG and hands it to the factory's current handler;
 * every method does nothing when no handler is installed.
 */
package com.sankuai.meituan.player.report.api;

import java.util.HashMap;
import java.util.Map;

public class MTVodReportHandlerUtils {
    // 输出一个简单的播放器日志
    public static void reportLog(Object obj, final String msg) {
        IMTVodReportEventHandler handler = MTVodReportHandlerFactory.getHandler();
        if (handler != null) {
            handler.onLog(obj, new HashMap<String, Object>() {{
                put(MTVodReportStepStampConstant.REPORTER_LOG, msg);
            }}, new HashMap<>());
        }
    }

    public static void reportLogWithExtras(Object obj, final String msg, final Map<String, Object> extras) {
        IMTVodReportEventHandler handler = MTVodReportHandlerFactory.getHandler();
        if (handler != null) {
            handler.onLog(obj, new HashMap<String, Object>() {{
                put(MTVodReportStepStampConstant.REPORTER_LOG, msg);
                // putAll runs after put, so an extras entry keyed REPORTER_LOG replaces msg, and a
                // null extras throws NullPointerException from putAll.
                putAll(extras);
            }}, new HashMap<>());
        }
    }

    public static void reportDebugLog(Object obj, final String msg) {
        IMTVodReportEventHandler handler = MTVodReportHandlerFactory.getHandler();
        if (handler != null) {
            // Sends the same payload as reportLog, but through onReport rather than onLog.
            handler.onReport(obj, new HashMap<String, Object>() {{
                put(MTVodReportStepStampConstant.REPORTER_LOG, msg);
            }}, new HashMap<>());
        }
    }
}
