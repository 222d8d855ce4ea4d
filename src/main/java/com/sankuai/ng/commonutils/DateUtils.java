/*
 * Formats, parses and splits up dates and times for display, always in the fixed GMT+08:00 zone
 * with Locale.CHINA except where a method says otherwise. Formatting goes through newDateFormat,
 * and calendar fields come from newCalendar; both return fresh objects on every call, so the class
 * holds no shared mutable state, only constants. The current moment comes from getNowMillis, which
 * feeds today's bounds, the day offsets, isToday and the since-now durations. Durations are split
 * into whole days, hours and minutes, and the leftover seconds are dropped.
 */
package com.sankuai.ng.commonutils;

import com.sankuai.ng.common.time.TimeManager;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 *  日期转换工具
 */
public final class DateUtils {

    /**
     * SimpleDateFormat patterns for the format and parse helpers below; SLASH_MINUTE_FORMAT has
     * the same text as SLASH_MINUTE_PATTERN, and DATE_MINUTE_SPACED_PATTERN has two spaces between
     * date and time.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String SLASH_DATE_PATTERN = "yyyy/MM/dd";
    public static final String COMPACT_DATE_PATTERN = "yyyyMMdd";
    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String TIME_MILLIS_PATTERN = "HH:mm:ss:SSS";
    public static final String DATE_TIME_MILLIS_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";
    public static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String SLASH_MINUTE_PATTERN = "yyyy/MM/dd HH:mm";
    public static final String YEAR_PATTERN = "yyyy";
    public static final String MONTH_PATTERN = "MM";
    public static final String DAY_PATTERN = "dd";
    public static final String HOUR_MINUTE_PATTERN = "HH:mm";
    public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";
    public static final String DATE_MINUTE_SPACED_PATTERN = "yyyy-MM-dd  HH:mm";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_DATE_NEWLINE_PATTERN = "HH:mm\nyyyy-MM-dd";
    public static final String SLASH_MINUTE_FORMAT = "yyyy/MM/dd HH:mm";
    public static final String SLASH_DATE_TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";
    public static final int DAYS_IN_WEEK = 7;

    private static final String LOG_TAG = "DateUtils";
    /**
     * Millisecond units for splitting durations and shifting by days; MILLIS_PER_DAY works out to
     * 86,400,000.
     */
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60L;
    private static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60L;
    private static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L;
    /**
     * A fixed offset with no daylight saving, so every day here is exactly MILLIS_PER_DAY long.
     */
    private static final TimeZone CHINA_TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

    public static String formatYear(Date date) {
        return newDateFormat(YEAR_PATTERN).format(date);
    }

    /**
     * Builds a new zone object with the same offset as CHINA_TIME_ZONE; the calendar starts at the
     * local clock's current time until the caller sets it.
     */
    public static Calendar newCalendar() {
        final Calendar baseCalender = Calendar.getInstance(Locale.CHINA);
        baseCalender.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return baseCalender;
    }

    public static Calendar calendarOf(long timeMs) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(timeMs);
        return calendar;
    }

    /**
     * A fresh formatter per call keeps threads from sharing one, since SimpleDateFormat keeps
     * internal state while it works.
     */
    public static SimpleDateFormat newDateFormat(String pattern) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        dateFormat.setTimeZone(CHINA_TIME_ZONE);
        return dateFormat;
    }

    public static String formatMonthDayTime(long dateTimeMills) {
        // Joins three separate formatting passes, giving text such as "03-07 14:05".
        return MessageFormat.format("{0}-{1} {2}", formatMonth(dateTimeMills), formatDayOfMonth(dateTimeMills),
                formatHourMinute(dateTimeMills));
    }

    public static int getDayOfMonth(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHourOfDay(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getMonth(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        // Calendar months are zero-based, so March returns 2.
        return calendar.get(Calendar.MONTH);
    }

    public static int getSecond(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Keeps the GMT+08:00 calendar date and moves to its last millisecond, 23:59:59.999;
     * endOfDayMillis does exactly the same.
     */
    public static long endOfDay(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * Moves to 00:00:00.000 of the same GMT+08:00 calendar date; startOfDayMillis is identical.
     */
    public static long startOfDay(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long endOfDayMillis(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static long startOfDayMillis(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getNowMillis() {
        try {
            // Any exception from the time manager falls through to the device clock below.
            return TimeManager.getInstance().currentTime();
        } catch (Exception e) {
            // fall back to the local clock
        }
        return System.currentTimeMillis();
    }

    public static Long parseMillis(String date, SimpleDateFormat dfs) {
        // Only ParseException is caught and turned into 0; any other exception reaches the caller.
        long ms = 0;// 解析失败时返回0
        try {
            // Changes the time zone of the caller's formatter, and the change stays after this
            // returns.
            dfs.setTimeZone(DateUtils.CHINA_TIME_ZONE);
            java.util.Date newDate = dfs.parse(date);
            ms = newDate.getTime();// 取时间的毫秒数
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return ms;
    }

    public static int getDayOfWeek(long millis) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(millis);
        // Returns 1 for Sunday up to 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * @param firstDayOfWeek 一周起始日（默认日）
     */
    public static List<Date> getWeekDates(Date now, int firstDayOfWeek) {
        List<Date> dateList = new ArrayList<Date>();
        // Any value outside 1..7 becomes Sunday.
        if (firstDayOfWeek < Calendar.SUNDAY || firstDayOfWeek > Calendar.SATURDAY) {
            firstDayOfWeek = Calendar.SUNDAY;
        }
        // Uses the default time zone and the local clock, not GMT+08:00 or getNowMillis; a null
        // now means the current local time.
        Calendar calendar = Calendar.getInstance();
        if (now != null) {
            calendar.setTime(now);
        }
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int offset = firstDayOfWeek - dayOfWeek;
        // A positive offset would land after now, so 7 is subtracted to step back into the week
        // that contains now. With now on Wednesday (4) and a Saturday (7) start, the offset is 3,
        // which becomes -4, the Saturday before; with a Monday (2) start the offset is -2.
        offset = offset <= 0 ? offset : offset - DAYS_IN_WEEK;
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Each date keeps now's time of day, and the seven entries run from the start day
            // forward.
            dateList.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dateList;
    }

    public static int getYear(long dateTimeMills) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(dateTimeMills);
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isBeforeToday(Calendar date) {
        // 与今天比
        date.setTimeZone(CHINA_TIME_ZONE);
        final Calendar baseCalendar = newCalendar();
        // True for any date in an earlier year, or in this year up to and including today, so
        // today itself also returns true.
        if ((date.get(Calendar.YEAR) == baseCalendar.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) <= baseCalendar
                .get(Calendar.DAY_OF_YEAR)) || date.get(Calendar.YEAR) < baseCalendar.get(Calendar.YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    public static String formatMillis(long millis, String pattern) {
        SimpleDateFormat dateFormat = newDateFormat(pattern);
        return dateFormat.format(new Date(millis));
    }

    //yyyy-MM-dd
    public static boolean isSameDay(Date date1, Date date2) {
        // Both dates are read in GMT+08:00, so two instants on the same UTC day can still differ
        // here.
        Calendar dateCal1 = DateUtils.newCalendar();
        dateCal1.setTime(date1);
        Calendar dateCal2 = DateUtils.newCalendar();
        dateCal2.setTime(date2);
        boolean isSameYear = dateCal1.get(Calendar.YEAR) == dateCal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && dateCal1.get(Calendar.MONTH) == dateCal2.get(Calendar.MONTH);
        return isSameMonth && dateCal1.get(Calendar.DAY_OF_MONTH) == dateCal2.get(Calendar.DAY_OF_MONTH);
    }

    // 取value，为空或"0"时取defaultValue，其中的空格加倍后拼在prefix之后
    public static String appendOrDefault(String prefix, String value, String defaultValue) {
        // The replace applies only to the chosen value, not to the prefix: with prefix "A:", value
        // "0" and default "x y" the result is "A:x  y".
        return prefix + (value == null || value.length() == 0 || "0".equals(value) ? defaultValue : value)
                .replace(" ", "  ");
    }

    public static boolean isSameDayCalendar(final Calendar first, final Calendar second) {
        // Fields are read in each calendar's own zone, which is not forced to GMT+08:00 as in
        // isSameDay.
        if (first.get(Calendar.YEAR) != second.get(Calendar.YEAR)) {
            return false;
        }

        if (first.get(Calendar.DAY_OF_YEAR) != second.get(Calendar.DAY_OF_YEAR)) {
            return false;
        }

        return true;
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat dateFormat = newDateFormat(pattern);
        return dateFormat.format(date);
    }

    public static String formatDay(long millis) {
        return formatTimestamp(millis, DATE_PATTERN);
    }

    public static String formatUnixSeconds(String unixTimestamp, String pattern) {
        String formatedtime = unixTimestamp;
        try {
            // Seconds become milliseconds, so "12" gives 12000; text that is not a number leaves
            // the input string to be returned unchanged.
            long in = Long.parseLong(unixTimestamp) * 1000;
            formatedtime = formatMillis(in, pattern);
        } catch (Exception exception) {
            // 解析失败时原样返回
        }
        return formatedtime;
    }

    public static Date parseDate(String dateStr, String pattern) throws ParseException {
        SimpleDateFormat dateFormat = newDateFormat(pattern);
        // Parse failures reach the caller as ParseException, unlike parseMillis, which returns 0.
        return dateFormat.parse(dateStr);
    }

    public static String formatDayDate(Date date) {
        return formatDate(date, DATE_PATTERN);
    }

    public static Date parseUnixSeconds(String unixTimestamp) {
        Date date;
        try {
            long in = Long.parseLong(unixTimestamp) * 1000;
            date = new Date(in);
        } catch (Exception exception) {
            // A bad number falls back to the device clock rather than getNowMillis.
            date = new Date();
        }
        return date;
    }

    // 格式示例：yyyy/MM/dd
    public static String formatTimestamp(long timestamp, String format) {
        // DateFormat.format(Object) takes the boxed long as epoch milliseconds.
        return newDateFormat(format).format(timestamp);
    }

    // 格式示例：yyyy/MM/dd
    public static String formatDateWith(Date date, String format) {
        return newDateFormat(format).format(date);
    }

    // 显示 HH:mm 这样的格式，天数折算为小时
    public static String formatDurationCompact(long startTimeMills, long endTimeMills) {
        String displayValue = "";
        // A negative span gives the Chinese minutes text rather than an HH:mm value.
        if (endTimeMills < startTimeMills) {
            return "0分";
        }
        long diff = endTimeMills - startTimeMills;

        long days = diff / MILLIS_PER_DAY;
        long hours = (diff % MILLIS_PER_DAY) / MILLIS_PER_HOUR;
        // Taking the remainder by an hour is enough here because an hour divides a day evenly.
        long minutes = (diff % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;

        if (days != 0) {
            // Days are folded into hours: a span of 1 day, 2 hours and 5 minutes gives days 1,
            // hours 2, minutes 5, which prints as "26:05".
            displayValue = String.format(Locale.CHINA, "%02d:%02d", 24 * days + hours, minutes);
        } else if (hours != 0) {
            displayValue = String.format(Locale.CHINA, "%02d:%02d", hours, minutes);
        } else {
            displayValue = String.format(Locale.CHINA, "00:%02d", minutes);
        }
        return displayValue;
    }

    public static String formatMinute(long millis) {
        return formatTimestamp(millis, SLASH_MINUTE_FORMAT);
    }

    public static String formatDurationChinese(long startTimeMills, long endTimeMills) {
        String displayValue = "";
        if (endTimeMills < startTimeMills) {
            return "0分";
        }
        long diff = endTimeMills - startTimeMills;

        long days = diff / MILLIS_PER_DAY;
        long hours = (diff % MILLIS_PER_DAY) / MILLIS_PER_HOUR;
        long minutes = (diff % MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;

        if (days != 0) {
            // The same split printed in Chinese units, so 1 day, 2 hours and 5 minutes gives
            // "1天2时5分". MessageFormat formats numbers with the default locale's grouping, so a
            // large day count can carry separators.
            displayValue = MessageFormat.format("{0}天{1}时{2}分", days, hours, minutes);
        } else if (hours != 0) {
            displayValue = MessageFormat.format("{0}时{1}分", hours, minutes);
        } else {
            displayValue = MessageFormat.format("{0}分", minutes);
        }
        return displayValue;
    }

    public static String formatMinuteDate(Date date) {
        return formatDateWith(date, SLASH_MINUTE_FORMAT);
    }

    public static String formatSlashDate(long timestamp) {
        return formatTimestamp(timestamp, SLASH_DATE_PATTERN);
    }

    public static String formatSlashDateDate(Date date) {
        return formatDateWith(date, SLASH_DATE_PATTERN);
    }

    public static String formatDayOfMonth(long timestamp) {
        return formatTimestamp(timestamp, DAY_PATTERN);
    }

    public static String formatDayOfMonthDate(Date date) {
        return formatDateWith(date, DAY_PATTERN);
    }

    public static String formatDateTimeMillis(long timestamp) {
        return formatTimestamp(timestamp, DATE_TIME_MILLIS_PATTERN);
    }

    public static String formatTimeMillis(long timestamp) {
        return formatTimestamp(timestamp, TIME_MILLIS_PATTERN);
    }

    public static String formatMonth(long timestamp) {
        return formatTimestamp(timestamp, MONTH_PATTERN);
    }

    public static String formatMonthDate(Date date) {
        return formatDateWith(date, MONTH_PATTERN);
    }

    public static String formatHourMinute(long timestamp) {
        return formatTimestamp(timestamp, HOUR_MINUTE_PATTERN);
    }

    public static String formatHourMinuteDate(Date date) {
        return formatDateWith(date, HOUR_MINUTE_PATTERN);
    }

    public static String formatTime(long timestamp) {
        return formatTimestamp(timestamp, TIME_PATTERN);
    }

    public static String formatTimeDate(Date date) {
        return formatDateWith(date, TIME_PATTERN);
    }

    /**
     * Gives the same yyyy-MM-dd text as formatDay.
     */
    public static String formatDayOfYear(long timestamp) {
        return formatTimestamp(timestamp, DATE_PATTERN);
    }

    public static String formatYearOf(long timestamp) {
        return formatTimestamp(timestamp, YEAR_PATTERN);
    }

    private DateUtils() {
        /* cannot be instantiated */
    }

    /**
     * 将timestamp(13位)转成10位
     */
    public static long toSeconds(Long timestamp) {
        // Integer division drops the milliseconds, so 1700000000123 becomes 1700000000; a null
        // argument throws when it is unboxed.
        return timestamp / 1000;
    }

    public static long endOfDayPlusDays(int days) {
        // Multiplying by 24L makes the arithmetic long before int overflow could occur; negative
        // days move back, and fixed 24-hour steps line up with day ends because the zone has no
        // daylight saving.
        return getTodayEndMillis() + days * 24L * 60L * 60L * 1000L;
    }

    /**
     * @param days days>=0，这一天的开始
     */
    public static long startOfDayPlusDays(int days) {
        // Stays on day starts by the same fixed-length-day reasoning as endOfDayPlusDays.
        return getTodayStartMillis() + days * MILLIS_PER_DAY;
    }

    /**
     * @return 13:00 这个格式
     */
    public static String formatClock(long timeStamp) {
        return formatHourMinute(timeStamp);
    }

    /**
     * @return 返回当天最后一毫秒
     */
    public static long getTodayEndMillis() {
        // Today is judged by getNowMillis, so it follows the time manager when that is available.
        return endOfDay(DateUtils.getNowMillis());
    }

    /**
     * @return 返回当天第一毫秒
     */
    public static long getTodayStartMillis() {
        return startOfDay(DateUtils.getNowMillis());
    }

    public static boolean isNumericText(String orderNo) {
        return !StringUtils.isEmpty(orderNo) && StringUtils.isNumeric(orderNo);
    }

    public static boolean isToday(long timeStamp) {
        // Compares the GMT+08:00 calendar date of the timestamp with that of the time manager's
        // current time.
        return isSameDay(new Date(timeStamp), new Date(DateUtils.getNowMillis()));
    }

    public static void touch(long timestamp) {
        // intentionally does nothing
    }

    public static String formatDateMinute(long millis) {
        return formatTimestamp(millis, MINUTE_PATTERN);
    }

    public static String formatDurationSinceNow(long startTimeMills) {
        // A start later than now yields the "0分" text from formatDurationCompact.
        return formatDurationCompact(startTimeMills, DateUtils.getNowMillis());
    }

    public static String formatDateMinuteDate(Date date) {
        return formatDateWith(date, MINUTE_PATTERN);
    }

    /***
     * 指定时间到现在的时间的中文显示（天 时 分）
     */
    public static String formatChineseDurationSinceNow(long startTimeMills) {
        // A start later than now gives "0分"; otherwise the output is the day, hour and minute text
        // from formatDurationChinese.
        return formatDurationChinese(startTimeMills, DateUtils.getNowMillis());
    }
}
