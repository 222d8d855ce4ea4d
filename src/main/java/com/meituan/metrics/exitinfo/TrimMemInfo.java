/*
 * Holds one trim-memory event, made up of the level, the time and the process name, and renders it
 * as a single underscore-joined line.
 */
package com.meituan.metrics.exitinfo;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;

public class TrimMemInfo {
    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and must not be
     * shared across threads.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Nullable
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS");
        }
    };
    private int level;
    private long time;
    private String processName;

    public TrimMemInfo(int level, long time, String processName) {
        this.level = level;
        this.time = time;
        this.processName = processName;
    }

    @Override
    public String toString() {
        String timeFmt = DATE_FORMAT.get().format(time);
        // The level, not a pid, goes inside the "pid[...]" label, followed by the formatted time
        // in the default time zone and the process name.
        return "pid[" + level + "]_" + timeFmt + "_" + processName;
    }

    public long getTime() {
        return time;
    }
}
