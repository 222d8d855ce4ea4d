/*
 * Converts between epoch milliseconds, Date objects and formatted strings, and finds calendar-day
 * boundaries in the default time zone. Day-start math reads year, month and day from a Calendar,
 * clears it and rebuilds midnight; getDayEnd and isAdjacentDay are built on getDayStart. The
 * single-argument getDayStart and getDayEnd share one static Calendar and are synchronized on the
 * class, while the two-argument forms change whatever Calendar the caller passes in. Current-time
 * helpers take their clock from SntpClock rather than the device clock.
 */
package com.sankuai.saas.common.util;

import android.annotation.SuppressLint;

import androidx.annotation.IntRange;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.SaLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    
    /**
     * Shared mutable calendar, used only by the two synchronized overloads so that concurrent
     * callers cannot overwrite each other's fields partway through a computation.
     */
    private static final Calendar defaultCalendar = Calendar.getInstance();
    
    private DateUtils() {
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(String pattern, long millis) {
        return formatDate(pattern, new Date(millis));
    }
    
    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
     * threads.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
    
    public static synchronized long getDayStart(long millis) {
        return getDayStart(millis, defaultCalendar);
    }
    
    /**
     * The passed calendar is left cleared and set to that midnight, so a caller reusing it must
     * not rely on its earlier state.
     */
    public static long getDayStart(long millis, Calendar calendar) {
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        
        // clear() resets every field, including MILLISECOND; without it, 10:15:30.250 would come
        // back as midnight plus 250 ms.
        calendar.clear();
        calendar.set(year, month, date, 0, 0, 0);
        return calendar.getTimeInMillis();
    }
    
    public static synchronized long getDayEnd(long millis) {
        return getDayEnd(millis, defaultCalendar);
    }
    
    public static long getDayEnd(long millis, Calendar calendar) {
        // Adds 86,399,999 ms to midnight, which gives 23:59:59.999 of the same day on an ordinary
        // 24-hour day.
        return getDayStart(millis, calendar) + 24 * 60 * 60 * 1000L - 1;
    }
    
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SntpClock.currentTimeMillis());
        return calendar.getTime();
    }
    
    /**
     * Zeroes hour, minute, second and millisecond one field at a time instead of calling clear(),
     * keeping the date taken from the SNTP time.
     */
    public static Date getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(SntpClock.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
    
    public static long getTodayStartBefore(@IntRange(from = 1) long days) {
        return getDayStartBefore(SntpClock.currentTimeMillis(), days);
    }
    
    public static long getDayStartBefore(long baseTime, @IntRange(from = 1) long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        
        calendar.clear();
        calendar.set(year, month, date, 0, 0, 0);
        // Subtracts whole 86,400,000 ms days from that midnight, computed in long because days is
        // long: base Tuesday 15:00 with days = 1 gives Monday 00:00.
        return calendar.getTimeInMillis() - days * 24 * 60 * 60 * 1000;
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String getYesterdayString(long timeMills, String format) {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(timeMills);
        // add() carries across month and year boundaries, so a January 1 input formats as December
        // 31 of the previous year.
        todayCalendar.add(Calendar.DAY_OF_YEAR, -1);
        Date yesterdayTime = todayCalendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(yesterdayTime);
    }
    
    /**
     * The two midnights must be exactly one day apart after integer division, in either order:
     * Monday 23:00 and Tuesday 01:00 give 1 and true, while two times on the same day give 0 and
     * two days apart give 2.
     */
    public static boolean isAdjacentDay(long oneTime, long otherTime) {
        Calendar calendar = Calendar.getInstance();
        return Math.abs(getDayStart(oneTime, calendar) - getDayStart(otherTime, calendar))
                / (24 * 60 * 60 * 1000)
                == 1;
    }
    
    public static boolean isSameDay(long oneTime, long otherTime) {
        Calendar calendarOne = Calendar.getInstance();
        calendarOne.setTimeInMillis(oneTime);
        
        Calendar calendarOther = Calendar.getInstance();
        calendarOther.setTimeInMillis(otherTime);
        
        // Era and year are compared along with day of year, because day of year on its own repeats
        // every year.
        return calendarOne.get(Calendar.ERA) == calendarOther.get(Calendar.ERA)
                && calendarOne.get(Calendar.YEAR) == calendarOther.get(Calendar.YEAR)
                && calendarOne.get(Calendar.DAY_OF_YEAR) == calendarOther.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Returns null after logging when the text cannot be parsed, so callers must check for null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String pattern, String dateStr) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            return simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            SaLogger.warnWithThrowable("DateUtils", "parseDate exception", e);
        }
        return null;
    }
}
