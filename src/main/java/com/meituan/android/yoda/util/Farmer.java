package com.meituan.android.yoda.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The verification SDK's worker: runs its network jobs off the main thread, one pool for the
 * process.
 */
public final class Farmer {
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "yoda-farmer");
        thread.setDaemon(true);
        return thread;
    });

    private Farmer() {
    }

    public static Farmer getInstance() {
        return Holder.INSTANCE;
    }

    public void execute(Runnable job) {
        executor.execute(job);
    }

    private static final class Holder {
        static final Farmer INSTANCE = new Farmer();
    }
}
