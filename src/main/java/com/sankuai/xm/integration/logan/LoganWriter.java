/*
 * Log writer backed by the Logan library. open initializes Logan and fixes both formatters' time
 * zone, writeTagged prefixes each line with a timestamp, tag and level, write passes text through,
 * and writeAt hands Logan a list of day strings and a file path. Every call catches and prints
 * exceptions instead of throwing them.
 */
package com.sankuai.xm.integration.logan;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.sankuai.xm.log.ILoganWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LoganWriter implements ILoganWriter {

    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final int MAX_DAYS = 7;

    /**
     * Shared by all threads, so formatting is done under a lock on this object, since
     * SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss:SSS");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public static final int LOG_TYPE = 20;

    @Override
    public void open(String dirName, Context context) {
        try {
            // The time zone is applied in open, so timestamps formatted before open use the
            // default zone.
            TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            Logan.init(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void writeTagged(String tag, String level, String msg) {
        try {
            long time = System.currentTimeMillis();
            String timestamp;
            synchronized (TIME_FORMAT) {
                timestamp = TIME_FORMAT.format(time);
            }

            // The line layout is timestamp, tag, level and message, separated by single spaces and
            // ending in a newline.
            StringBuffer sb = new StringBuffer(timestamp)
                    .append(' ')
                    .append(tag).append(' ')
                    .append(level).append(' ')
                    .append(msg).append('\n');
            String content = sb.toString();

            Logan.w(content, LOG_TYPE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void write(String content) {
        try {
            Logan.w(content, LOG_TYPE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void writeAt(String filePath, Date date) {
        try {
            String[] targets = null;
            if (date == null) {
                // the last MAX_DAYS days, newest first
                targets = new String[MAX_DAYS];
                long time = System.currentTimeMillis();
                for (int i = 0; i < MAX_DAYS; i++) {
                    targets[i] = DATE_FORMAT.format(time);
                    time -= ONE_DAY_MILLIS;
                }
            } else {
                targets = new String[1];
                targets[0] = DATE_FORMAT.format(date);
            }

            Logan.s(targets, filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports ready whether or not open has run or succeeded.
     */
    @Override
    public boolean isReady() {
        return true;
    }

}
