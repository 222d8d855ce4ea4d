// Stand-in for the analytics SDK's background executor: one worker thread for its storage writes.
package com.meituan.android.common.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StatisticsExecutor {

    private static final StatisticsExecutor INSTANCE = new StatisticsExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatisticsExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
