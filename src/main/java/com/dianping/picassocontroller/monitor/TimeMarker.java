/*
 * Records named timestamps in milliseconds and measures the gaps between them, returning 0
 * wherever a mark is missing.
 */
package com.dianping.picassocontroller.monitor;

import android.text.TextUtils;

import java.util.HashMap;

public class TimeMarker {

    public HashMap<String, Long> timestamps = null;

    public TimeMarker() {
        this.timestamps = new HashMap<>();
    }

    /**
     * E.g. start 1000 and end 1250 give 250. An empty name, an absent mark, or an end before the
     * start (such as start 1250 and end 1000) gives 0.
     */
    public long durationBetween(String startMark, String endMark) {
        if (TextUtils.isEmpty(startMark) || TextUtils.isEmpty(endMark)) {
            return 0;
        }

        Long startTime = timestamps.get(startMark);
        Long endTime = timestamps.get(endMark);

        if (startTime == null || endTime == null || endTime - startTime < 0) {
            return 0;
        }
        return endTime - startTime;
    }

    /**
     * An absent mark returns 0, the same as a mark stored as 0.
     */
    public long getMarkTime(String markName) {
        if (hasMark(markName)) {
            return timestamps.get(markName);
        } else {
            return 0;
        }
    }

    /**
     * Uses wall-clock time; marking a name again overwrites it.
     */
    public void markNow(String markName) {
        timestamps.put(markName, System.currentTimeMillis());
    }

    public void mark(String markName, long time) {
        timestamps.put(markName, time);
    }

    public boolean hasMark(String markName) {
        return timestamps.containsKey(markName);
    }

    public Long removeMark(String markName) {
        return timestamps.remove(markName);
    }
}
