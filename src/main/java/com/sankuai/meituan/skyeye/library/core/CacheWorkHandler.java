/*
 * Gives all cache work one shared single-thread executor, so queued tasks run one at a time in
 * submission order.
 */
package com.sankuai.meituan.skyeye.library.core;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CacheWorkHandler {

    /**
     * Names threads "Skyeye Runnable #1", "#2" and so on.
     */
    private final static ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Skyeye Runnable #" + threadNumber.getAndIncrement());
        }
    };
    private final ExecutorService executor = Jarvis.newSingleThreadExecutor("Skyeye-CacheWorkHandler", THREAD_FACTORY);

    private CacheWorkHandler() {

    }

    public static CacheWorkHandler getInstance() {
        return CacheWorkHandler.Sub.INSTANCE;
    }

    private static class Sub {
        public static CacheWorkHandler INSTANCE = new CacheWorkHandler();
    }

    /**
     * Any exception from the executor, such as a rejection, is swallowed, so a refused task is
     * dropped without notice.
     */
    public void execute(Runnable command) {
        try {
            executor.execute(command);
        } catch (Exception e) {
        }
    }

}
