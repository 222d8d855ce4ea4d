/*
 * Static helpers that format, parse and compare times for display, plus a process-wide offset
 * between the device clock and a server clock. syncServerTime parses a server date string and
 * stores its difference from the device clock in serverTimeOffset. currentServerTimeMillis and
 * getServerTimeOffset read that offset back. The shared SimpleDateFormat fields are built once in
 * the static block, and every method that uses them is synchronized or locks the formatter,
 * because those formatters keep mutable state between calls. Methods that take a zone or pattern
 * build a new formatter per call. Day arithmetic uses Calendar in the default time zone, except
 * getChinaDayStart, which uses fixed-offset arithmetic.
 */
package com.dianping.util;

import android.content.Context;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Dates earlier than this are treated as unset: formatSmartDate and formatRelativeDay return
     * an empty string for them.
     */
    public static final long MIN_VALID_TIMESTAMP = 1044028800000L;
    /**
     * Lower bound for a parsed server time; syncServerTime ignores anything earlier and keeps the
     * previous offset.
     */
    public static final long MIN_SERVER_TIMESTAMP = 1298908800000L;
    private static final DateFormat monthDayFormat;
    private static final DateFormat shortDateFormat;
    private static final DateFormat timeFormat;
    private static final DateFormat monthDayTimeFormat;
    private static final DateFormat shortDateTimeFormat;
    /**
     * Server clock minus device clock, in milliseconds; stays 0 until syncServerTime succeeds, and
     * is added to device time by currentServerTimeMillis.
     */
    private static long serverTimeOffset = 0L;
    public static final long MILLIS_PER_SECOND = 1000L;
    public static final long MILLIS_PER_MINUTE = 60000L;
    public static final long MILLIS_PER_HOUR = 3600000L;
    public static final long MILLIS_PER_HALF_DAY = 43200000L;
    public static final long MILLIS_PER_DAY = 86400000L;
    private static final SimpleDateFormat fullDateFormat;
    private static final SimpleDateFormat fullDateTimeFormat;
    private static final SimpleDateFormat isoDateFormat;

    /**
     * Rounds seconds down to whole minutes and fills the minute string resource; zero, negative or
     * under-60 input gives an empty string, e.g. 59 gives "" and 150 gives the resource filled
     * with 2.
     */
    public static String formatMinutes(Context context, int seconds) {
        String res = "";
        if(seconds > 0) {
            int totalMinutes = seconds / 60;
            if(totalMinutes > 0) {
                res = context.getString(R.string.dputils_minute, new Object[]{Integer.valueOf(totalMinutes)});
            }
        }

        return res;
    }

    /**
     * Splits seconds into whole hours and leftover minutes and appends the hour and minute
     * resources, skipping a zero part; leftover seconds are dropped. Example: 3725 s is 62 min, so
     * the hour resource with 1 followed by the minute resource with 2; 7200 s gives only the hour
     * part.
     */
    public static String formatDuration(Context context, int seconds) {
        String res = "";
        if(seconds > 0) {
            int mins = seconds / 60;
            int hoursDuring = mins / 60;
            int minutesDuringHour = mins % 60;
            if(hoursDuring > 0) {
                res = context.getString(R.string.dputils_hour, new Object[]{Integer.valueOf(hoursDuring)});
            }

            if(minutesDuringHour > 0) {
                res = res + context.getString(R.string.dputils_minute, new Object[]{Integer.valueOf(minutesDuringHour)});
            }
        }

        return res;
    }

    public static void syncServerTime(String dateStr) {
        // Any failure, including a null or unparsable string, is caught and ignored, so the offset
        // keeps its old value.
        try {
            // The pattern is the HTTP-date layout; Locale.US keeps English day and month names
            // parsable whatever the device language, and a fresh formatter per call touches no
            // shared state.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            Date serverTime = formatter.parse(dateStr.trim());
            // Times before MIN_SERVER_TIMESTAMP are rejected, leaving serverTimeOffset at its
            // previous value.
            if(serverTime.getTime() < 1298908800000L) {
                return;
            }

            serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
        } catch (Exception e) {
        } catch (Error err) {
        }

    }

    /**
     * Takes epoch seconds, not millis, and renders the default-zone date as year.MM.dd; a 5 March
     * date gives the year followed by ".03.05".
     */
    public static String formatSecondsAsDate(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added for display.
        int month = c.get(Calendar.MONTH) % 12 + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year + "." + padTwo(month) + "." + padTwo(day);
    }

    /**
     * Breaks a non-negative millisecond span into {days, hours, minutes, seconds}, carrying each
     * remainder to the next unit and dropping sub-second millis; negative input returns null.
     * Example: 90061000 ms gives {1, 1, 1, 1}.
     */
    public static long[] splitDuration(Long duration) {
        if(duration.longValue() < 0L) {
            return null;
        } else {
            long[] timeSegments = new long[4];
            timeSegments[0] = duration.longValue() / MILLIS_PER_DAY;
            long leftTime = duration.longValue() % MILLIS_PER_DAY;
            timeSegments[1] = leftTime / MILLIS_PER_HOUR;
            leftTime %= MILLIS_PER_HOUR;
            timeSegments[2] = leftTime / MILLIS_PER_MINUTE;
            leftTime %= MILLIS_PER_MINUTE;
            timeSegments[3] = leftTime / MILLIS_PER_SECOND;
            return timeSegments;
        }
    }

    /**
     * Picks the shortest form for the default-zone date: HH:mm if it falls today, MM-dd if in the
     * current year, else yy-MM-dd. Null or pre-MIN_VALID_TIMESTAMP dates give an empty string.
     * Synchronized because the shared formatters keep state between calls.
     */
    public static synchronized String formatSmartDate(Date date) {
        if(date != null && date.getTime() >= MIN_VALID_TIMESTAMP) {
            Calendar datePart = Calendar.getInstance();
            datePart.setTime(date);
            Calendar dateNow = Calendar.getInstance();
            return dateNow.get(Calendar.YEAR) == datePart.get(Calendar.YEAR) && dateNow.get(Calendar.MONTH) == datePart.get(Calendar.MONTH) && dateNow.get(Calendar.DAY_OF_MONTH) == datePart.get(Calendar.DAY_OF_MONTH)?timeFormat.format(date):(dateNow.get(Calendar.YEAR) == datePart.get(Calendar.YEAR)?monthDayFormat.format(date):shortDateFormat.format(date));
        } else {
            return "";
        }
    }

    /**
     * Labels a date relative to today's local midnight T: later than T plus one day gives
     * yy-MM-dd, (T, T+1 day] gives HH:mm, (T-1 day, T] gives the yesterday string plus time, the
     * day before that gives the day-before-yesterday string plus time, and older dates give MM-dd
     * or yy-MM-dd by year. Example: T minus 3 hours takes the yesterday branch.
     */
    public static synchronized String formatRelativeDay(Context context, Date date) {
        if(date != null && date.getTime() >= MIN_VALID_TIMESTAMP) {
            Calendar cal = Calendar.getInstance();
            // Sets cal to today's 00:00.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long todayTimestamp = cal.getTimeInMillis();
            long dateTimestamp = date.getTime();
            if(dateTimestamp > todayTimestamp + MILLIS_PER_DAY) {
                return shortDateFormat.format(date);
            } else if(dateTimestamp > todayTimestamp) {
                return timeFormat.format(date);
            } else if(dateTimestamp > todayTimestamp - MILLIS_PER_DAY) {
                return context.getString(R.string.dputils_yesterday) + " " + timeFormat.format(date);
            } else if(dateTimestamp > todayTimestamp - MILLIS_PER_DAY - MILLIS_PER_DAY) {
                return context.getString(R.string.dputils_the_day_before_yesterday) + " " + timeFormat.format(date);
            } else {
                // The calendar still holds today at this point, so its year is read before the
                // calendar is reused for the date's own year.
                int thisYear = cal.get(Calendar.YEAR);
                cal.setTimeInMillis(dateTimestamp);
                int dateYear = cal.get(Calendar.YEAR);
                return thisYear == dateYear?monthDayFormat.format(date):shortDateFormat.format(date);
            }
        } else {
            return "";
        }
    }

    /**
     * Builds a fresh formatter per call, so any pattern and zone can be used concurrently; an
     * unknown zone ID makes TimeZone.getTimeZone fall back to GMT. From API 26 the
     * display-category locale is used, before that the plain default locale.
     */
    public static String formatMillisInZone(long millis, String format, String timezone) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            formatter = new SimpleDateFormat(format, Locale.getDefault());
        }
        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        return formatter.format(millis);
    }

    /**
     * Same as formatMillisInZone, but formats a Date.
     */
    public static String formatDateInZone(Date date, String format, String timezone) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter = new SimpleDateFormat(format, Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            formatter = new SimpleDateFormat(format, Locale.getDefault());
        }
        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
        return formatter.format(date);
    }

    /**
     * Renders total seconds as HH:mm:ss, padding each part to two digits; hours do not wrap at 24
     * and grow past two digits, e.g. 3725 gives 01:02:05 and 360000 gives 100:00:00.
     */
    public static String formatHms(long totalSeconds) {
        long hourCount = totalSeconds / 3600L;
        long leftTotalSeconds = totalSeconds % 3600L;
        long minutes = leftTotalSeconds / 60L;
        long seconds = leftTotalSeconds % 60L;
        String hoursText;
        if(hourCount < 10L) {
            hoursText = "0" + hourCount;
        } else {
            hoursText = hourCount + "";
        }

        String minutesText;
        if(minutes < 10L) {
            minutesText = "0" + minutes;
        } else {
            minutesText = minutes + "";
        }

        String secondsText;
        if(seconds < 10L) {
            secondsText = "0" + seconds;
        } else {
            secondsText = seconds + "";
        }

        return hoursText + ":" + minutesText + ":" + secondsText;
    }

    /**
     * Uses mm:ss below one hour and defers to formatHms from 3600 seconds on, e.g. 125 gives 02:05
     * and 3600 gives 01:00:00.
     */
    public static String formatElapsedTime(long totalSeconds) {
        if(totalSeconds >= 3600L) {
            return formatHms(totalSeconds);
        } else {
            long leftTotalSeconds = totalSeconds % 3600L;
            long minutes = leftTotalSeconds / 60L;
            long seconds = leftTotalSeconds % 60L;
            String minutesText;
            if(minutes < 10L) {
                minutesText = "0" + minutes;
            } else {
                minutesText = minutes + "";
            }

            String secondsText;
            if(seconds < 10L) {
                secondsText = "0" + seconds;
            } else {
                secondsText = seconds + "";
            }

            return minutesText + ":" + secondsText;
        }
    }

    /**
     * Truncates to local midnight: the default-zone year, month and day are read, clear() zeroes
     * every field, and only those three are set back, so hours through milliseconds become 0.
     */
    public static long getDayStartMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Same truncation as getDayStartMillis, but returns the Calendar for getTodayCalendar and
     * getCalendarOf.
     */
    private static Calendar getDayStartCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    /**
     * Setting HOUR_OF_DAY to 24 relies on the lenient Calendar rolling into the next day, so the
     * result is the coming local 00:00.
     */
    public static long getNextMidnightMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Zero-pads 0 to 9 to two characters, e.g. 7 becomes 07.
     */
    private static String padTwo(int number) {
        return number < 10?"0" + number:number + "";
    }

    /**
     * Parses "yyyy-M-d HH:mm" text with the shared formatter; on a parse error it returns the
     * current time rather than null or an exception.
     */
    public static synchronized Date parseFullDateTime(String dateStr) {
        try {
            return fullDateTimeFormat.parse(dateStr);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Moves to the local day start first, then lets Calendar.add roll months and years, so the
     * result is a midnight: Jan 31 at 15:00 plus 1 day gives Feb 1 00:00. Negative counts go back.
     */
    public static long addDays(long millis, int addendDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.add(Calendar.DAY_OF_MONTH, addendDays);
        return calendar.getTimeInMillis();
    }

    /**
     * Locks the shared isoDateFormat rather than the class, since only this method uses it;
     * unparsable input returns the current time.
     */
    public static Date parseIsoDate(String dateStr) {
        synchronized (isoDateFormat) {
            try {
                return isoDateFormat.parse(dateStr);
            } catch (ParseException e) {
                return new Date();
            }
        }
    }

    /**
     * True only when now lies strictly between two "yyyy-MM-dd HH:mm:ss" times parsed in the given
     * zone, or in the default zone when it is null; a now equal to either bound, or a parse
     * failure, gives false.
     */
    public static boolean isInRange(String start, String end, TimeZone timeZone) {
        SimpleDateFormat formatter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault(Locale.Category.DISPLAY));
        } else {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        try {
            Date startTime = formatter.parse(start);
            Date endTime = formatter.parse(end);
            Date now = new Date();
            if (now.after(startTime) && now.before(endTime)) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * True when end is after start by less than the given number of days; the long cast keeps days
     * * 86400000 from overflowing int, e.g. 30 days is 2592000000 ms.
     */
    public static boolean isWithinDays(Date start, Date end, int days) {
        long startMillis = start.getTime();
        long endMillis = end.getTime();
        return startMillis < endMillis && endMillis - startMillis < (long)days * 24L * 3600L * 1000L;
    }

    /**
     * Compares raw Calendar fields 0, 1 and 6, which are ERA, YEAR and DAY_OF_YEAR, so two
     * instants match when they share a calendar day in each Calendar's own zone; null throws
     * IllegalArgumentException.
     */
    public static boolean isSameDay(Calendar date1, Calendar date2) {
        if(date1 != null && date2 != null) {
            return date1.get(0) == date2.get(0) && date1.get(1) == date2.get(1) && date1.get(6) == date2.get(6);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    /**
     * Converts both dates with default-zone Calendars before delegating to isSameDay.
     */
    public static boolean isSameDate(Date time1, Date time2) {
        if(time1 != null && time2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(time1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(time2);
            return isSameDay(cal1, cal2);
        } else {
            throw new IllegalArgumentException("The date must not be null");
        }
    }

    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * Floors a timestamp to midnight in a fixed UTC+8 zone without Calendar: shift forward 8
     * hours, drop the remainder of a day, shift back. Example: 2 days plus 20 h UTC shifts to 3
     * days plus 4 h, floors to 3 days, and returns 3 days minus 8 h.
     */
    public static long getChinaDayStart(long timestamp) {
        long chinaTzOffset = 28800000L;
        return timestamp + chinaTzOffset - (timestamp + chinaTzOffset) % MILLIS_PER_DAY - chinaTzOffset;
    }

    /**
     * Whole seconds since the epoch on the device clock, not the server clock.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Device time corrected by the last synced offset; equals device time until syncServerTime has
     * succeeded.
     */
    public static long currentServerTimeMillis() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /**
     * Expects a zero-based month, as Calendar.MONTH returns it, e.g. (0, 5) gives 01-05.
     */
    public static String formatMonthDay(int month, int day) {
        return String.format("%02d", month+1) + "-" + String.format("%02d", day);
    }

    public static String formatHourMinute(int hour, int minute) {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    public static String formatCalendarTime(Calendar calendar) {
        return formatHourMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Today's local midnight as a Calendar.
     */
    public static Calendar getTodayCalendar() {
        return getDayStartCalendar(new Date());
    }

    public static Calendar getCalendarOf(long timestamp) {
        return getDayStartCalendar(new Date(timestamp));
    }

    /**
     * Parses both bounds in the default time zone.
     */
    public static boolean isNowBetween(String start, String end) {
        return isInRange(start, end, null);
    }
    static {
        // Each shared formatter uses Locale.US, so digits and separators do not change with the
        // device language.
        monthDayFormat = new SimpleDateFormat("MM-dd", Locale.US);
        shortDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        shortDateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.US);
        fullDateFormat = new SimpleDateFormat("yyyy-M-d", Locale.US);
        fullDateTimeFormat = new SimpleDateFormat("yyyy-M-d HH:mm", Locale.US);
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }
}
