/*
 * Formats distances, durations and marker labels as Chinese display text.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class TextFormat {
    public static String formatDistance(int dis) {
        if (dis < 1000) {
            return dis + "米";
        } else {
            // Distances are rounded to tenths of a kilometre first. For example 1234 gives 12,
            // shown as 1.2公里, while 1950 gives 20, and since that is a multiple of ten it is shown
            // as 2公里 with no decimal.
            long disKm = Math.round(dis / 100d);
            DecimalFormat df = null;
            if (disKm % 10 == 0) {
                df = new DecimalFormat("#公里");
            } else {
                df = new DecimalFormat("#.0公里");
            }
            double keyDis = disKm / 10d;
            return df.format(keyDis);
        }
    }

    public static String wrapText(String padded) {
        if (TextUtils.isEmpty(padded)) return "";
        // Over 14 characters, two 7-character lines plus an ellipsis are kept. From 7 to 14
        // characters, the text is split at half, with the longer half last. Six or fewer stay on
        // one line.
        if (padded.length() > 14) {
            return padded.substring(0, 7) + "\n" + padded.substring(7, 14) + "...";
        } else if (padded.length() > 6) {
            return padded.substring(0, padded.length() / 2) + "\n" + padded.substring(padded.length() / 2);
        } else {
            return padded;
        }
    }

    public static String formatDuration(long time) {
        // Despite the name, this holds seconds.
        int totalMin = (int) NumberUtil.millisToSeconds(time);
        int h = totalMin / 3600;
        int m = (totalMin - h * 3600) / 60;
        // Any leftover seconds round the minutes up; for example 3725 s gives 1 hour 2 minutes,
        // then 3 minutes.
        if (totalMin - h * 3600 - m * 60 > 0) {
            m++;
        }
        // Rounding can reach 60 minutes; for example 3599 s becomes 1小时 with nothing else
        // appended.
        if (m >= 60) {
            h++;
            m -= 60;
        }
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        // Zero minutes are left out, and a duration under half a second yields an empty string.
        if (m > 0) {
            sb.append(m);
            if (h > 0) {
                sb.append("分");
            } else {
                sb.append("分钟");
            }
        }
        return sb.toString();
    }
}
