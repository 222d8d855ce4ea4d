/*
 * Turns minute counts, timestamps and integer prices into short display strings for the UI,
 * pulling the unit words and relative-day names from the app's string resources. The relative-date
 * methods reduce both the current time and the target timestamp to local midnight through
 * truncateToDay, so each day is identified by one millisecond value that can be compared for
 * equality. The shared static formatters are SyncSimpleDateFormat wrappers, which route every call
 * on one wrapper through a single lock around its SimpleDateFormat.
 */
package com.sankuai.common.utils;

import android.content.Context;

import com.meituan.android.common.utils.R;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EasyReadDataFormat {
    /**
     * Equals 86,400,000, which still fits in an int, so the int product here does not overflow
     * before it is widened to long.
     */
    public static final long millisPerDay = 1000 * 60 * 60 * 24;

    public static final SyncSimpleDateFormat weekdayFormat = new SyncSimpleDateFormat("EEEE", Locale.CHINA);
    public static final SyncSimpleDateFormat dateFormat = new SyncSimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static final SyncSimpleDateFormat monthFormat = new SyncSimpleDateFormat("yyyy-MM", Locale.CHINA);
    public static final SyncSimpleDateFormat timeFormat = new SyncSimpleDateFormat("HH:mm", Locale.CHINA);
    public static final SyncSimpleDateFormat monthDayFormat = new SyncSimpleDateFormat("MM-dd", Locale.CHINA);
    public static final SyncSimpleDateFormat dotMonthDayFormat = new SyncSimpleDateFormat("MM.dd", Locale.CHINA);
    public static final SyncSimpleDateFormat shortWeekdayFormat = new SyncSimpleDateFormat("E", Locale.CHINA);
    public static final SyncSimpleDateFormat compactDateFormat = new SyncSimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static final SyncSimpleDateFormat dateTimeFormat = new SyncSimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public static String formatDuration(int minute, Context context){
        String duration = "";
        if(minute<60){
            // Any value under 60, including zero or a negative number, gets only the minute unit,
            // e.g. 45 gives "45" followed by the minute string.
            duration = String.format("%d"+ context.getString(R.string.commonutil_min), minute);
        }
        else {
            int mod = minute%60;
            if(mod > 0) {
                // For example 135 minutes gives hours 135/60 = 2 and mod 15, so the result is "2",
                // the hour string, "15", then the minute string.
                duration = String.format("%d"+ context.getString(R.string.commonutil_hr) + "%d" + context.getString(R.string.commonutil_min), minute/60, mod);
            }
            else {
                // Whole hours drop the minute part, e.g. 120 gives "2" followed by the hour
                // string.
                duration = String.format("%d"+ context.getString(R.string.commonutil_hr), minute/60);
            }
        }
        return duration;
    }

    public static String formatRelativeDate(long timeLong, Context context) {
        // 将时间改成统一格式
        long todayMidnightLong = getToday().getTimeInMillis();
        long tomorrowMidnightLong = todayMidnightLong + millisPerDay;
        long theDayAfterTomorrowMidnightLong = tomorrowMidnightLong + millisPerDay;
        // The target is truncated the same way as today, so any time within the same local day
        // yields exactly the same millisecond value.
        long curMidnightLong = getDayCalendar(timeLong).getTimeInMillis();
        // 同样是00:00，肯定指一天了
        if (curMidnightLong == todayMidnightLong) {
            // 今天
            return context.getString(R.string.commonutil_today);
        } else {
            if (curMidnightLong == tomorrowMidnightLong) {
                // 明天
                return context.getString(R.string.commonutil_tomorrow);
            } else if (curMidnightLong == theDayAfterTomorrowMidnightLong) {
                // 后天
                return context.getString(R.string.commonutil_aftertomorrow);
            } else {
                // Every other day, past or beyond the day after tomorrow, falls through to the
                // MM-dd pattern.
                return monthDayFormat.formatMillis(curMidnightLong);
            }
        }
    }
    
    public static String formatRelativeDateWithWeekday(long timeLong, Context context) {
        // 将时间改成统一格式
        long todayMidnightLong = getToday().getTimeInMillis();
        long tomorrowMidnightLong = todayMidnightLong + millisPerDay;
        long theDayAfterTomorrowMidnightLong = tomorrowMidnightLong + millisPerDay;
        long curMidnightLong = getDayCalendar(timeLong).getTimeInMillis();
        // 同样是00:00，肯定指一天了
        if (curMidnightLong == todayMidnightLong) {
            // 今天
            return context.getString(R.string.commonutil_today);
        } else {
            if (curMidnightLong == tomorrowMidnightLong) {
                // 明天
                return context.getString(R.string.commonutil_tomorrow);
            } else if (curMidnightLong == theDayAfterTomorrowMidnightLong) {
                // 后天
                return context.getString(R.string.commonutil_aftertomorrow);
            } else {
                String weekday = shortWeekdayFormat.formatMillis(curMidnightLong);
                // Only the final character of the short weekday name is kept, and the
                // commonutil_zhou string is put in front of it.
                weekday = context.getString(R.string.commonutil_zhou) + weekday.substring(weekday.length()-1);
                return weekday;
            }
        }
    }

    private static Calendar truncateToDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() resets the hour, minute, second and millisecond fields; without it, set(year,
        // month, day) would keep the current time of day and the midnight comparisons would fail.
        calendar.clear();
        calendar.set(year, month, day);

        return calendar;
    }

    public static Calendar getToday() {
        return truncateToDay(new Date());
    }

    public static Calendar getDayCalendar(long timeMillis) {
        return truncateToDay(new Date(timeMillis));
    }

    public static String formatFenToYuan(long price) {
        // For example 1250 fen becomes 12.5f before StringUtils.formatFloat renders it.
        return StringUtils.formatFloat(price / 100.0f);
    }

    public static float toDecimal(int integer) {
        float decimal = integer;
        if (integer >= 100) {
            // Values of 100 or more keep the hundreds part and only the tens digit as one decimal
            // place, e.g. 1234 gives 12 + 3 * 0.1 = 12.3. Values below 100, including negatives,
            // are returned unchanged, e.g. 85 gives 85.0.
            decimal = (float) (integer / 100 + (integer % 100) / 10 * 0.1);
        }
        return decimal;
    }

    /** 线程安全的SimpleDateFormat */
    public static class SyncSimpleDateFormat {
        /**
         * Only the synchronized methods below touch this formatter, because SimpleDateFormat keeps
         * mutable parsing and formatting state.
         */
        private SimpleDateFormat delegate = null;

        public SyncSimpleDateFormat(String pattern, Locale locale) {
            delegate = new SimpleDateFormat(pattern, locale);
        }

        public SyncSimpleDateFormat(String pattern) {
            // This form uses the default locale instead of a given one.
            delegate = new SimpleDateFormat(pattern);
        }

        public synchronized String formatMillis(long laong) {
            // The long is boxed and passed to Format.format(Object), which SimpleDateFormat treats
            // as epoch milliseconds.
            return delegate.format(laong);
        }

        public synchronized String formatDate(Date datetme) {
            return delegate.format(datetme);
        }

        public synchronized StringBuffer formatObject(Object object, StringBuffer buffer,
                                                      FieldPosition fieldPosition) {
            // SimpleDateFormat accepts a Date or a Number here and throws IllegalArgumentException
            // for other types.
            return delegate.format(object, buffer, fieldPosition);
        }

        public synchronized StringBuffer formatDateInto(Date date, StringBuffer buffer,
                                                    FieldPosition fieldPosition) {
            return delegate.format(date, buffer, fieldPosition);
        }

        public synchronized Date parseDate(String source) throws ParseException {
            // Throws ParseException when the beginning of the source cannot be parsed with the
            // pattern.
            return delegate.parse(source);
        }
    }
}
