package com.sankuai.meituan.mapsdk.mapcore.report;

import android.content.Context;
import android.util.Log;

/**
 * Reports a map event of a product (3: the map renderer) and map key: it goes to the log at its
 * level, and a status report also books its metric's value with the metric reporter.
 */
public class ReportManager {
    private static final String TAG = "MTMapReport";

    public static void report(int level, Context context, int productType, String key, String method, int code, String message) {
        Log.println(toPriority(level), TAG, format(productType, key, method, code, message));
    }

    public static void reportWithStatus(int level, Context context, int productType, String key, String method, long code,
                                        String message, String metric, float value) {
        Log.println(toPriority(level), TAG, format(productType, key, method, code, message));
        if (metric != null) {
            MapReport.reportValue(context, productType, metric, value, key + ":" + code);
        }
    }

    private static String format(int productType, String key, String method, long code, String message) {
        return "product=" + productType + " key=" + key + " method=" + method + " code=" + code + " " + message;
    }

    private static int toPriority(int level) {
        return level < Log.VERBOSE || level > Log.ASSERT ? Log.INFO : level;
    }
}
