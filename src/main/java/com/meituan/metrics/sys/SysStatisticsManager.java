package com.meituan.metrics.sys;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of the process's system-side activity that the metrics reports carry: the pages created
 * since the process started.
 */
public final class SysStatisticsManager {

    private static final SysStatisticsManager INSTANCE = new SysStatisticsManager();

    private final AtomicInteger pagesCreated = new AtomicInteger();

    private SysStatisticsManager() {
    }

    public static SysStatisticsManager getInstance() {
        return INSTANCE;
    }

    public void onPageCreated() {
        pagesCreated.incrementAndGet();
    }

    public int getPageCreatedCount() {
        return pagesCreated.get();
    }
}
