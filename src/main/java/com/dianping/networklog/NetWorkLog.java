/*
 * Deprecated static wrappers that forward to Logan and LoganTimeUtils; both time getters return
 * the same millisecond value.
 */
package com.dianping.networklog;

import com.dianping.networklog.util.LoganTimeUtils;

@Deprecated
public class NetWorkLog {
    @Deprecated
    public static long getLogTime() {
        return LoganTimeUtils.now();
    }

    @Deprecated
    public static long getLogTimeMillis() {
        return LoganTimeUtils.now();
    }

    /**
     * 上报指定日期的日志
     *
     * @param days 日期
     */
    @Deprecated
    public static void uploadLog(String days, String type, String key) {
        // Only the day string is used; type and key are ignored.
        Logan.s(new String[]{days}, "");
    }

    @Deprecated
    public static void writeLog(String content) {
        // Every log written through this wrapper uses type 4.
        int type = 4;
        Logan.w(content, type);
    }

    @Deprecated
    public static void writeLogWithTime(String logContent, int type, long startTime, long endTime) {
        Logan.w(logContent, type, 1, null, startTime, endTime);
    }
}
