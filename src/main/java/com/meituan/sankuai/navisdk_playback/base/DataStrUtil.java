/*
 * Formats epoch milliseconds into Chinese-labelled strings using two shared SimpleDateFormat
 * instances: a full date-time with milliseconds, or the time of day alone. The export file names
 * are built from these strings.
 */
package com.meituan.sankuai.navisdk_playback.base;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataStrUtil {
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日-HH点mm分ss_SSS", Locale.SIMPLIFIED_CHINESE) ;
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH点mm分ss_SSS", Locale.SIMPLIFIED_CHINESE) ;

    public static String formatDate(long nowInMs) {
        return DATE_FORMAT.format(nowInMs);
    }

    public static String formatTime(long nowInMs) {
        return TIME_FORMAT.format(nowInMs);
    }
}
