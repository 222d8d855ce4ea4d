/*
 * Measures the time between a start call and a logElapsed call for the same tag, keeping start
 * timestamps in a static concurrent map so separate threads can time separate tags. A tag must be
 * started before logElapsed, which logs the duration and then clears it.
 */
package com.sankuai.erp.print.support.printerapp.utils;

import androidx.annotation.NonNull;

import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

public class TimeLogger {
    private static final Logger logger = LoggerFactory.getLogger("TimeLogger");
    private static final ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * 输出自 start 记录以来的耗时，并移除开始时间
     */
    public static void logElapsed(@NonNull String tag, @NonNull String message) {
        Long startTime = startTimes.get(tag);
        if (startTime != null) {
            // The nanoTime difference is divided down to whole milliseconds, truncating: 2,700,000
            // ns gives 2 ms.
            long elapsedMs = (System.nanoTime() - startTime) / 1_000_000;
            logger.info("TAG:{},消息:{},耗时:{}ms", tag, message, elapsedMs);
        }
        // Removal runs even when no start was recorded, so a second logElapsed for the same tag
        // logs nothing.
        startTimes.remove(tag);
    }

    /**
     * @param tag 开始记录耗时，记录开始时间
     */
    public static void start(@NonNull String tag) {
        // Starting a tag again before logElapsed overwrites its earlier start time.
        startTimes.put(tag, System.nanoTime());
        logger.debug("TAG:{},开始时间:{}", tag, startTimes.get(tag));
    }
}
