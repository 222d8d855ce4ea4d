package com.meituan.android.common.horn.extra.sharkpush;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

/**
 * The one thread that Horn's push sync answers on, in the order of the calls.
 */
final class PikeSyncWorker {

    private static final ExecutorService WORKER = Jarvis.newSingleThreadExecutor("horn-pike-sync");

    private PikeSyncWorker() {
    }

    static void execute(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
