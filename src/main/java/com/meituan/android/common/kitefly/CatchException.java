package com.meituan.android.common.kitefly;

import android.util.Log;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a component's own exceptions to the babel channel under its name, at most maxCount
 * reports per interval so that a failure repeating in a loop does not flood the reporter.
 */
public class CatchException {

    private final String name;
    private final int maxCount;
    private final long intervalMs;
    private long windowStart;
    private int count;

    public CatchException(String name, int maxCount, long intervalMs) {
        this.name = name;
        this.maxCount = maxCount;
        this.intervalMs = intervalMs;
    }

    public void reportException(Throwable throwable) {
        reportException(throwable, null);
    }

    public void reportException(Throwable throwable, Map<String, ?> extras) {
        if (throwable == null) {
            return;
        }
        Map<String, Object> optional = extras == null ? new HashMap<String, Object>() : new HashMap<>(extras);
        optional.put("exception", throwable.toString());
        send(Log.getStackTraceString(throwable), optional);
    }

    /**
     * Reports a record of its own (no exception), under the same limit.
     */
    public void report(Map<String, Object> extras) {
        send("", extras);
    }

    private void send(String details, Map<String, Object> optional) {
        if (!take()) {
            return;
        }
        Babel.log(new com.meituan.android.common.kitefly.Log.Builder(details)
                .tag(name)
                .optional(optional)
                .build());
    }

    /**
     * True while this interval still has room for a report.
     */
    synchronized boolean take() {
        long now = System.currentTimeMillis();
        if (now - windowStart >= intervalMs) {
            windowStart = now;
            count = 0;
        }
        if (count >= maxCount) {
            return false;
        }
        count++;
        return true;
    }
}
