/*
 * Formats record timestamps and durations into display strings: clock time, elapsed time with
 * Chinese unit suffixes, and a month-day date label.
 */
package com.meituan.sankuai.navisdk.playback.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("MM月dd日-HH点mm分ss秒", Locale.SIMPLIFIED_CHINESE);

    /**
     * 输出时分秒
     */
    public static String formatTimeOfDay(long recordTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(recordTime);
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String formatDuration(long start, long end) {
        // Whole seconds, truncated; e.g. start 0 and end 3725000 give 3725 s, which is 1 h 2 min 5
        // s and prints as 01时02分05秒.
        long duration = (end - start) / 1000;
        long second = duration % 60;
        String secondStr = (second >= 10 ? "" : "0") + second;
        long minute = duration / 60 % 60;
        String minuteStr = (minute >= 10 ? "" : "0") + minute;
        long hour = duration / 60 / 60;
        String hourStr = (hour >= 10 ? "" : "0") + hour;

        // Zero hour or minute parts are omitted, so 65 s gives 01分05秒 and 3605 s gives 01时05秒.
        return (hour > 0 ? hourStr + "时" : "") + (minute > 0 ? minuteStr + "分" : "") + secondStr + "秒";
    }

    public static String formatDate(long timeStamp) {
        return dateFormat.format(timeStamp);
    }
}
