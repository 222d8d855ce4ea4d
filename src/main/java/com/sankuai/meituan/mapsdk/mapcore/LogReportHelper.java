/*
 * Writes log lines through Logan only when that library can be used. The static block probes
 * Logan.getPath() once, both writeLog overloads return early if the probe failed, and any
 * Throwable thrown by a write is swallowed.
 */
package com.sankuai.meituan.mapsdk.mapcore;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

/**
 * 日志上报 Helper
 */

public final class LogReportHelper {

    /**
     * 若该标记位为false，则不需要进行后续操作。
     */
    static boolean loganAvailable;


    static {

        try {
            Logan.getPath();
            loganAvailable = true;
        } catch (Error e) {
            loganAvailable = false;
        }
        LogUtil.log("Logan \u96c6\u6210:" + loganAvailable);
    }

    public static void writeLog(String s) {
        if (!loganAvailable) return;

        try {
            // Same as calling writeLog(s, 3).
            Logan.w(s, 3);
        } catch (Throwable e) {

        }
    }

    public static void writeLog(String s, int type) {
        if (!loganAvailable) return;

        try {
            Logan.w(s, type);
        } catch (Throwable e) {

        }
    }

}
