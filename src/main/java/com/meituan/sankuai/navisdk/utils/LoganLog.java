/*
 * Formats the current time as a bracketed timestamp with millisecond precision, in the default
 * time zone.
 */
package com.meituan.sankuai.navisdk.utils;

import java.text.SimpleDateFormat;

public class LoganLog {
    /** 插入时间戳 统一精确到毫秒
   * 格式举例：
   * [2018-09-14 11:44:15:967]
   * */
    public static String formatTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:SSS]");
        Long timestamp = System.currentTimeMillis();
        return formatter.format(timestamp);
    }
}
