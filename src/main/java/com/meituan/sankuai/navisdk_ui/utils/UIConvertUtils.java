/*
 * Turns raw navigation numbers into Chinese display strings: time and distance differences,
 * distances with km/m units, durations, arrival clock times, and turn-icon resource names from
 * guidance codes. The duration helpers go through millisToMinutes and ceilMinutes, so a partial
 * minute rounds up. The distance helpers switch to kilometres at 1000 m and send fractional
 * kilometres through formatDecimal and trimTrailingZeros. getDistanceLabel and formatDistanceValue
 * test the same near-zero conditions, so an empty unit comes exactly with "现在". The class has no
 * fields; formatArrivalTime reads the system clock and default time zone on each call.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UIConvertUtils {

    /**
     * 描述用时差，正数表示更快
     *
     * @param deltaT 用时差，单位是ms
     */
    public static String describeTimeDiff(int deltaT) {
        // The one-minute band includes both ends, so ±60000 ms still counts as similar. Larger
        // values go to formatDuration, which reads its argument as milliseconds, e.g. 150000 gives
        // "快3分钟" because 150 s rounds up to 3 minutes.
        if (Math.abs(deltaT) <= 60000) {
            return "用时相近";
        } else {
            return ((deltaT > 0) ? "快" : "慢") + formatDuration(Math.abs(deltaT));
        }
    }

    /**
     * @param distance 距离，单位是m
     * @return Label单位
     */
    public static String getDistanceLabel(int distance, NaviRouteMode mode) {
        // In RW mode any positive distance keeps a unit, while other modes drop the unit up to 10
        // m; formatDistanceValue tests the same conditions, so an empty unit pairs with its "现在".
        if (distance <= 10 && !NaviRouteMode.isRW(mode)) {
            return "";
        } else if (distance <= 0 && NaviRouteMode.isRW(mode)) {
            return "";
        }
        // The unit switches at exactly 1000 m, matching the kilometre branch of
        // formatDistanceValue.
        if (distance >= 1000) {
            return "公里";
        } else {
            return "米";
        }
    }

    /**
     * @param intDigits 小数位数
     * @param distance  距离，单位是m
     * @return 距离Label
     */
    public static String formatDistanceValue(int intDigits, int distance, NaviRouteMode mode) {
        if (distance <= 10 && !NaviRouteMode.isRW(mode)) {
            return "现在";
        } else if (distance <= 0 && NaviRouteMode.isRW(mode)) {
            return "现在";
        }
        if (distance >= 1000) {
            if (distance % 1000 == 0) {
                return String.format("%d", distance / 1000);
            } else {
                // Non-whole kilometres keep intDigits decimals, rounded HALF_DOWN, with trailing
                // zeros removed, e.g. 1250 m with one digit gives "1.2" and 1050 m gives "1".
                return formatDecimal(intDigits, distance);
            }
        } else
            // 小于1000不带单位
            return String.format("%d", distance);
    }

    /**
     * Works like formatDistanceValue but has no near-zero "现在" case. A positive lastDistance acts
     * as a floor for values under a kilometre; zero or a negative value turns the floor off.
     */
    public static String formatDistance(int intDigits, int distance, int lastDistance) {
        // 大于等于100公里取整显示
        if (distance >= 100000) {
            // At 100 km and above the value is rounded to the nearest whole kilometre, e.g. 123500
            // m gives Math.round(123.5) = 124, and the multiply and divide by 1000 leave 124.
            return String.format("%d", ((int) Math.round(distance / 1000.0) * 1000) / 1000);
        } else if (distance >= 1000) {
            if (distance % 1000 == 0) {
                return String.format("%d", distance / 1000);
            } else {
                return formatDecimal(intDigits, distance);
            }
        } else if (lastDistance > 0)
            // 小于1000米不带单位
            return String.format("%d", Math.max(distance, lastDistance));
        else
            // 小于1000米不带单位
            return String.format("%d", distance);
    }

    /**
     * Returns the whole-hour part of a millisecond duration, or an empty string under one hour,
     * after minutes are rounded up; e.g. 3,599,000 ms rounds up to 60 minutes and gives "1".
     */
    public static String formatHours(int sec) {
        int minute = millisToMinutes(sec);
        int hours = minute / 60;
        if (minute <= 0)
            return "";
        else if (minute >= 0 && minute < 60)
            return "";
        else {
            return String.format("%d", hours);
        }
    }

    /**
     * Integer division drops the sub-second part before rounding up to whole minutes, e.g. 100,999
     * ms becomes 100 s and then 2 minutes.
     */
    private static int millisToMinutes(int sec) {
        return ceilMinutes(sec / 1000);
    }

    /**
     * Minute counterpart of formatHours. It returns the full minute count under an hour, the
     * remainder past the hour, "" for an exact hour, and "1" when the rounded value is zero or
     * negative. E.g. 3,720,000 ms is 62 minutes, giving "2" here and "1" from formatHours.
     */
    public static String formatMinutesRemainder(int sec) {
        int minute = millisToMinutes(sec);
        if (minute <= 0)
            return "1";
        else if (minute >= 0 && minute < 60) {
            return String.format("%d", minute);
        } else {
            int remain = minute % 60;
            if (remain == 0) {
                return "";
            } else
                return String.format("%d", remain);
        }
    }

    public static String formatArrivalTime(int sec) {
        int minutes = millisToMinutes(sec);
        // The current time is cut down to the whole minute before the rounded-up duration is
        // added, so the shown HH:mm does not depend on the current seconds. The 60L literal makes
        // the product long, so it does not overflow int.
        long arrivalTime = (System.currentTimeMillis() / (1000 * 60) * (1000 * 60) + minutes * 60L * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // "E" gives the short weekday name in the default locale; it is used as a prefix only when
        // arrival is at least two days ahead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.getDefault());

        // Checks run from the farthest day down. From the start of the day after tomorrow the time
        // gets a weekday prefix, from tomorrow's start it gets "明天", and anything earlier shows
        // only the time.
        if (arrivalTime >= getDayStartMillis(2)) {
            return dateFormat.format(new Date(arrivalTime)) + formatter.format(new Date(arrivalTime)) + "到达";
        }
        if (arrivalTime >= getDayStartMillis(1)) {
            return "明天" + formatter.format(new Date(arrivalTime)) + "到达";
        }

        return formatter.format(new Date(arrivalTime)) + "到达";
    }

    /**
     * Builds a duration string from milliseconds with minutes rounded up, and returns "1分钟" for
     * zero or negative results. E.g. 100,000 ms gives "2分钟", 3,600,000 gives "1小时" and 3,660,000
     * gives "1小时1分".
     */
    public static String formatDuration(int sec) {
        int minute = millisToMinutes(sec);
        int hours = minute / 60;
        if (minute <= 0)
            return "1分钟";
        else if (minute >= 0 && minute < 60) {
            // 大于1分钟小于1小时显示分钟数
            return (minute + "分钟");
        } else {
            // 大于1小时显示小时数和剩余分钟数
            int remain = minute % 60;
            if (remain == 0) {
                return (hours + "小时");
            } else
                return (hours + "小时" + remain + "分");
        }
    }

    /**
     * Compact form with km/m units and at most one decimal: 1550 m gives "1.5km" (HALF_DOWN), 2000
     * m gives "2km", and values under 1000, negatives included, are plain metres.
     */
    public static String formatDistanceKm(int distance) {
        if (distance >= 1000) {
            if (distance % 1000 == 0) {
                return String.format("%d", distance / 1000) + "km";
            } else {
                return formatDecimal(1, distance) + "km";
            }
        } else
            return String.format("%d", distance) + "m";
    }

    /**
     * 格式化时间，短格式
     * 1. 99h, 1h20min, 20min, 10s
     */
    public static String formatShortDuration(int sec) {

        // Unlike the other duration helpers, this one takes seconds, so values under a minute,
        // negatives included, print as raw seconds.
        if (sec < 60) {
            return sec + "s";
        }

        // From 60 s upward minutes round up, e.g. 3601 s becomes 61 minutes and prints "1h1min",
        // while 3600 s prints "1h".
        int minutes = ceilMinutes(sec);
        int hours = minutes / 60;

        if (minutes >= 0 && minutes < 60) {
            return minutes + "min";
        } else {
            // 大于1小时显示小时数和剩余分钟数
            int remain = minutes % 60;
            if (remain == 0) {
                return (hours + "h");
            } else
                return (hours + "h" + remain + "min");
        }

    }

    /**
     * Rounds seconds up to whole minutes: it adds one to the float quotient whenever there is a
     * remainder, then truncates. E.g. 100 s gives 1.67 + 1 = 2.67, cast to 2; an exact 120 s stays
     * 2.
     */
    private static int ceilMinutes(int sec) {
        float minutes = sec / 60.0f;
        // 1分钟40秒显示为2分
        if (sec % 60.0f != 0)
            minutes++;
        return (int) (minutes);
    }

    /**
     * Returns midnight at the start of the day dayOffset days from now, in the default time zone.
     * AM_PM and HOUR are both cleared because HOUR is the 12-hour field.
     */
    private static long getDayStartMillis(int dayOffset) {
        Calendar todayStartTime = Calendar.getInstance();
        todayStartTime.add(Calendar.DATE, dayOffset);
        todayStartTime.set(Calendar.AM_PM, 0);
        todayStartTime.set(Calendar.HOUR, 0);
        todayStartTime.set(Calendar.MINUTE, 0);
        todayStartTime.set(Calendar.SECOND, 0);
        todayStartTime.set(Calendar.MILLISECOND, 0);
        return todayStartTime.getTimeInMillis();
    }

    /**
     * Divides metres by 1000 at a fixed scale of digits. HALF_DOWN rounds an exact half at the cut
     * toward zero. The text then loses trailing zeros and any bare dot.
     */
    private static String formatDecimal(int digits, int distance) {
        return trimTrailingZeros(BigDecimal.valueOf(distance).divide(BigDecimal.valueOf(1000),
                digits, RoundingMode.HALF_DOWN).toString());
    }

    /**
     * Values from 0 to 59,999 ms give "1分钟" directly; everything else goes to formatDuration,
     * which also returns "1分钟" for zero or negative minutes.
     */
    public static String formatDurationOrMinute(int ms) {
        long secondsGoal = ms / 1000;
        if (secondsGoal >= 0 && secondsGoal < 60) {
            return "1分钟";
        } else {
            return formatDuration(ms);
        }
    }

    /**
     * Returns 0 below 1000 m. Otherwise it parses formatDistance's one-decimal text, e.g. 150000 m
     * gives "150", so 150.0, and 1500 m gives 1.5.
     */
    private static float parseKilometers(int distanceMeters) {
        if (!"公里".equals(getDistanceUnit(distanceMeters))) {
            return 0F;
        }
        return Float.parseFloat(formatDistance(1, distanceMeters, -1));
    }

    /**
     * 判断是否在一百米以内
     *
     * @param distance1 当前距离
     * @param distance2 上一次距离
     * @return true是，false否
     */
    public static boolean isNearby(int distance1, int distance2) {
        distance1 = Math.abs(distance1);
        distance2 = Math.abs(distance2);
        // Signs are dropped first. distance1 only acts as a cutoff at 100 km; past that check, the
        // result depends only on distance2 lying between 1 and 99 m.
        if (parseKilometers(distance1) >= 100) {
            return false;
        }
        return distance2 < 100 && distance2 != 0;
    }

    private static String trimTrailingZeros(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // Zeros are trimmed only when the string has a dot after its first character, so integers
        // such as "100" keep their zeros; "1.20" becomes "1.2" and "2.0" becomes "2".
        if (value.indexOf(".") > 0) {
            // The lazy quantifier still removes the whole run of trailing zeros, because the match
            // must reach the end of the string.
            value = value.replaceAll("0+?$", "");//去掉多余的0
            value = value.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return value;
    }

    public static String describeDistanceDiff(int deltaS) {
        if (deltaS == 0) {
            return "距离相近";
        } else {
            // A positive deltaS reads as "少" and a negative one as "多", followed by
            // formatDistanceWithUnit on the size, e.g. 1500 gives "少1.5公里" and -300 gives "多300米".
            return ((deltaS > 0) ? "少" : "多") + formatDistanceWithUnit(1, Math.abs(deltaS));
        }
    }

    public static String describeCountDiff(int deltaN) {
        if (deltaN == 0) {
            return "相同";
        } else {
            // E.g. 3 gives "少3个" and -2 gives "多2个".
            return ((deltaN > 0) ? "少" : "多") + Math.abs(deltaN) + "个";
        }
    }

    public static String formatDistanceWithUnit(int digits, int distance) {
        return formatDistance(digits, distance, 1) + getDistanceUnit(distance);
    }

    /**
     * Unlike getDistanceLabel there is no near-zero case: every distance under 1000, including
     * zero and negatives, is "米".
     */
    public static String getDistanceUnit(int distance) {
        if (distance >= 1000) {
            return "公里";
        } else {
            return "米";
        }
    }

    /**
     * Returns suffix only in RW mode with a positive distance, the same RW cutoff that
     * getDistanceLabel uses.
     */
    public static String getRouteWalkSuffix(int distance, NaviRouteMode mode, String suffix) {
        if (NaviRouteMode.isRW(mode)) {
            return distance <= 0 ? "" : suffix;
        } else {
            return "";
        }
    }

    /**
     * Applied to both the measure and draw states so layout and rendering agree. It raises the
     * baseline by 2 px, since a negative shift moves text up, on top of any shift already on the
     * paint.
     */
    public static class CenterVerticalSpan extends MetricAffectingSpan {
        @Override
        public void updateDrawState(TextPaint drawState) {
            drawState.baselineShift -= 2;
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint textPaint) {
            textPaint.baselineShift -= 2;
        }
    }


    /***
     * 通过引导状态，得到TOP_INFO_ICON_NAME。
     * @param guideStatus 引导方向
     */
    public static String getTopInfoIconName(int guideStatus) {
        // Starts empty, so guidance codes with no case, such as 10, 13, 20 or 31, return ""
        // instead of a resource name.
        String iconName = "";
        switch (guideStatus) {
            case 1:
                iconName = "mtnv_topinfo_straight";
                break;
            case 2:
                iconName = "mtnv_topinfo_left";
                break;
            case 3:
                iconName = "mtnv_topinfo_right";
                break;
            case 4:
                iconName = "mtnv_topinfo_lleft";
                break;
            case 5:
                iconName = "mtnv_topinfo_rrght";
                break;
            case 6:
                iconName = "mtnv_topinfo_bleft";
                break;
            case 7:
                iconName = "mtnv_topinfo_bright";
                break;
            case 8:
                iconName = "mtnv_topinfo_lturn";
                break;
            case 9:
                iconName = "mtnv_topinfo_rturn";
                break;
            case 16:
                iconName = "mtnv_topinfo_inloop";
                break;
            case 17:
                iconName = "mtnv_topinfo_outloop";
                break;
            case 12:
                iconName = "mtnv_topinfo_waypoint";
                break;
            case 14:
                iconName = "mtnv_topinfo_toll";
                break;
            case 19:
                iconName = "mtnv_topinfo_straight2";
                break;
            case 200:
                iconName = "mtnv_topinfo_ride_overpass";
                break;
            case 202:
                iconName = "mtnv_topinfo_ride_underpass";
                break;
            case 204:
                iconName = "mtnv_topinfo_ride_crosswalk";
                break;
            case 205:
                iconName = "mtnv_topinfo_ride_step";
                break;
            case 15:
                iconName = "mtnv_topinfo_tunnel";
                break;
            case 18:
                iconName = "mtnv_topinfo_ferry";
                break;
            case 11:
                iconName = "mtnv_topinfo_densition";
                break;
            case 32:
                iconName = "mtnv_topinfo_forks_left";
                break;
            case 33:
                iconName = "mtnv_topinfo_forks_right";
                break;
            case 34:
                iconName = "mtnv_topinfo_straight_left";
                break;
            case 35:
                iconName = "mtnv_topinfo_straight_right";
                break;

            // Codes 21 to 30 map to names with the mtnv_mnav_panel_loop_ prefix instead of
            // mtnv_topinfo_.
            case 30:
                iconName = "mtnv_mnav_panel_loop_arrive";
                break;
            case 27:
                iconName = "mtnv_mnav_panel_loop_turn_left";
                break;
            case 28:
                iconName = "mtnv_mnav_panel_loop_left_rear";
                break;
            case 29:
                iconName = "mtnv_mnav_panel_loop_left_around";
                break;
            case 25:
                iconName = "mtnv_mnav_panel_loop_straight";
                break;
            case 26:
                iconName = "mtnv_mnav_panel_loop_left_front";
                break;
            case 23:
                iconName = "mtnv_mnav_panel_loop_turn_right";
                break;
            case 21:
                iconName = "mtnv_mnav_panel_loop_right_around";
                break;
            case 22:
                iconName = "mtnv_mnav_panel_loop_right_rear";
                break;
            case 24:
                iconName = "mtnv_mnav_panel_loop_right_front";
                break;


        }
        return iconName;
    }
}
