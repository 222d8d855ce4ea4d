package com.sankuai.xm.threadpool;

/**
 * Runs the SDK's work on the UI thread, the IO thread, queue threads and pool threads, at once or
 * after a delay.
 */
public interface BaseScheduler {

    void init();

    void runOnUIThread(Runnable runnable);

    void runOnUIThreadDelayed(Runnable runnable, long delay);

    void runOnIOThread(Runnable runnable);

    void runOnIOThreadDelayed(Runnable runnable, long delay);

    void runOnQueueThread(int type, Runnable runnable);

    void runOnQueueThreadDelayed(int type, Runnable runnable, long delay);

    void runOnPoolThread(int tid, int type, Runnable runnable);

    void runOnPoolThreadDelayed(int tid, int type, Runnable runnable, long delay);

    void removeTaskOnPoolThread(int type);

    boolean isPoolThread(String tag, int jobType);
}
