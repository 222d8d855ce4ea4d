/*
 * Wraps Statistics for view and click events and for page names and keys. The static block probes
 * the library once and records the result in statisticsAvailable, which only getPageInfoKey
 * consults. The two write methods instead check Statistics.isInitialized on every call.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.Map;

/**
 * MGE 埋点 Helper
 */

public final class StatisticsHelper {

    /**
     *  若该标记为false，则 Statistics 不可用
     */
    static boolean statisticsAvailable;

    static {
        try {
            Statistics.isInitialized();
            statisticsAvailable = true;
        } catch (Throwable e) {
            statisticsAvailable = false;
        }
    }

    public static void writeModelView2(String bid, String lab, String tag, Map<String, Object> event, String producerReleaseVersion) {
        // Events are silently dropped while Statistics is not initialized.
        if (Statistics.isInitialized()) {
            Statistics.getChannel(bid).writeModelView(lab, tag, event, producerReleaseVersion);
        }
    }

    public static void writeModelClick2(String bid, String lab, String tag, Map<String, Object> event, String producerReleaseVersion) {
        // Follows the same rule as writeModelView2, but records a click.
        if (Statistics.isInitialized()) {
            Statistics.getChannel(bid).writeModelClick(lab, tag, event, producerReleaseVersion);
        }
    }

    public static String getPageName(String original) {
        return Statistics.getPageName(original);
    }

    public static String getPageInfoKey(Context context) {
        if (!statisticsAvailable) {
            // Falls back to a locally built key: a null context gives an empty string, and a
            // context whose simple class name is "MapActivity" with hash 12345 gives
            // "MapActivity12345".
            return context == null ? "" : context.getClass().getSimpleName() + context.hashCode();
        }

        return AppUtil.generatePageInfoKey(context);
    }

}
