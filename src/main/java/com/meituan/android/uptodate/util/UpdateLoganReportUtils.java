/*
 * Forwards update-related messages to Logan's warning log, each tagged "upgrade"; a version info
 * is sent as its toString text, or as a fixed placeholder when null.
 */
package com.meituan.android.uptodate.util;

import com.dianping.networklog.Logan;
import com.meituan.android.uptodate.model.VersionInfo;

public class UpdateLoganReportUtils {

    private static final String LOGAN_TAG = "upgrade";

    public static void reportVersionInfo(VersionInfo versionInfo) {
        String versionInfoMsg = "versionInfo is null";
        if (versionInfo != null) {
            versionInfoMsg = versionInfo.toString();
        }
        reportMessage(versionInfoMsg);
    }

    public static void reportMessage(String message) {
        Logan.w(message, 3, new String[]{LOGAN_TAG});
    }
}
