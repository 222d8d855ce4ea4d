/*
 * Turns a duration in milliseconds into text by filling the placeholders YY, DD, HH, mm and ss in
 * a format string. format can first round the duration up to the smallest shown unit. It then
 * fills units from largest to smallest, taking each unit's share out of the remainder only when
 * its placeholder is present.
 */
package com.sankuai.saas.extension.mrn.view.countdownview;

public class TimeFormatter {

    private static final String YY_UNIT = "YY";
    private static final String DD_UNIT = "DD";
    private static final String HH_UNIT = "HH";
    private static final String mm_UNIT = "mm";
    private static final String ss_UNIT = "ss";


    private static final long SECOND_MILLIS = 1000;
    /**
     * Years are a flat 365 days.
     */
    private static final long YEAR_MILLIS = 365L * 24 * 60 * 60 * SECOND_MILLIS;
    private static final long DAY_MILLIS = 24 * 60 * 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * 60 * SECOND_MILLIS;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;

    public static String format(final String format, long milliSeconds, final long interval, final boolean ceil) {
        if (ceil) {
            final double floorMillis = unitFloorMillis(format, interval);
            // floorMillis is a double so the division keeps its fraction: 9400 / 1000.0 = 9.4
            // ceils to 10, giving 10000, where long division would stop at 9.
            milliSeconds = (long) (Math.ceil(milliSeconds / floorMillis) * floorMillis);
        }

        StringBuilder text = new StringBuilder(format);

        // 年
        if (replaceUnit(text, YY_UNIT, milliSeconds / YEAR_MILLIS)) {
            // Units whose placeholder is absent are not taken out, so they roll into the next
            // shown unit: mm:ss with 3,725,000 ms shows 62:05.
            milliSeconds %= YEAR_MILLIS;
        }
        // 天
        if (replaceUnit(text, DD_UNIT, milliSeconds / DAY_MILLIS)) {
            milliSeconds %= DAY_MILLIS;
        }
        // 小时
        if (replaceUnit(text, HH_UNIT, milliSeconds / HOUR_MILLIS)) {
            milliSeconds %= HOUR_MILLIS;
        }
        // 分钟
        if (replaceUnit(text, mm_UNIT, milliSeconds / MINUTE_MILLIS)) {
            milliSeconds %= MINUTE_MILLIS;
        }
        // 秒
        replaceUnit(text, ss_UNIT, milliSeconds / SECOND_MILLIS);
        return text.toString();
    }

    /**
     * Picks the finest unit in the format, but never less than interval; e.g. HH:mm with interval
     * 1000 rounds up to whole minutes.
     */
    private static long unitFloorMillis(final String format, final long interval) {
        if (format.contains(ss_UNIT)) {
            return Math.max(SECOND_MILLIS, interval);
        } else if (format.contains(mm_UNIT)) {
            return Math.max(MINUTE_MILLIS, interval);
        } else if (format.contains(HH_UNIT)) {
            return Math.max(HOUR_MILLIS, interval);
        } else if (format.contains(DD_UNIT)) {
            return Math.max(DAY_MILLIS, interval);
        } else if (format.contains(YY_UNIT)) {
            return Math.max(YEAR_MILLIS, interval);
        }
        return Math.max(SECOND_MILLIS, interval);
    }

    /**
     * 替换整个 format 的时间占位符
     *
     * @param text  目标格式化串 SB
     * @param unit  格式化时间单位 (YY, DD, HH, mm, ss)
     * @param value 目标时间值
     * @return true 如果 format 实际被格式化了 (命中了某个占位)
     */
    private static Boolean replaceUnit(final StringBuilder text, final String unit, final long value) {
        final int index = text.indexOf(unit);
        if (index != -1) {
            // Pads to two digits; larger values just grow, e.g. 123 stays 123. Only the first
            // occurrence of the unit is replaced.
            final String string = value < 10 ? "0" + value : Long.toString(value);
            text.replace(index, index + 2, string);
            return true;
        }
        return false;
    }
}
