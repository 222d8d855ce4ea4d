package com.dianping.sdk.pike.util;

import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's own thread: tasks run one at a time in the order given, so state touched only from
 * here needs no locks.
 */
public class PikeExecutor {

    private static volatile PikeExecutor instance;

    private final ExecutorService executor = Jarvis.newFixedThreadPool("pike-executor", 1);

    public static PikeExecutor getInstance() {
        if (instance == null) {
            synchronized (PikeExecutor.class) {
                if (instance == null) {
                    instance = new PikeExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
