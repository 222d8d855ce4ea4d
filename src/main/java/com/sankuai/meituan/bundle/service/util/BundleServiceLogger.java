/*
 * Writes warnings to Logan under one fixed log type and tag, with the caller's tag as a prefix.
 */
package com.sankuai.meituan.bundle.service.util;

import android.text.TextUtils;

import com.dianping.networklog.Logan;

public class BundleServiceLogger {

    private static final int logType = 35;
    private static final String[] logTags = new String[] { "bundle_service_download" };

    public static void warn(String tag, String message) {
        // A null or empty message is logged as the tag and colon alone.
        Logan.w(tag + ": " + (TextUtils.isEmpty(message) ? "" : message), logType, logTags);
    }

}
