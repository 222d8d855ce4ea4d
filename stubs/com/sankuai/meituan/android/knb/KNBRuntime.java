// Stand-in for the web container's runtime: the worker pool that bridge handlers run their work on.
package com.sankuai.meituan.android.knb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class KNBRuntime {

    private static final KNBRuntime RUNTIME = new KNBRuntime();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    private KNBRuntime() {
    }

    public static KNBRuntime getRuntime() {
        return RUNTIME;
    }

    public void executeOnThreadPool(Runnable runnable) {
        pool.execute(runnable);
    }
}
