/*
 * Measures elapsed milliseconds from construction using elapsedRealtime, which keeps counting in
 * deep sleep and ignores wall-clock changes.
 */
package com.sankuai.peripheral.util;

import android.os.SystemClock;

/**
 * 计时器，从创建时刻开始计时
 */
public class Timer {
    private final long start;

    public Timer() {
        this.start = SystemClock.elapsedRealtime();
    }

    /**
     * @return 自创建以来经过的毫秒数
     */
    public long elapsedMillis() {
        return SystemClock.elapsedRealtime() - start;
    }
}
