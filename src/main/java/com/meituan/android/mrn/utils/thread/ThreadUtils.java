/*
 * Lazily creates one shared cached thread pool on the first execute and submits tasks to it, while
 * stopExecutor shuts it down at once and returns the queued tasks; both lock on the class, so
 * creation and shutdown cannot interleave.
 */
package com.meituan.android.mrn.utils.thread;

import com.sankuai.android.jarvis.Jarvis;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class ThreadUtils {

    private static ExecutorService executor;

    /**
     * 立即停止线程池，返回尚未执行的任务
     */
    public synchronized static List<Runnable> stopExecutor() {
        if (executor == null) {
            // Null means no pool is currently running.
            return null;
        }
        List<Runnable> pending = executor.shutdownNow();
        // Clearing the field makes the next execute build a new pool instead of submitting to a
        // shut-down one, which would reject the task.
        executor = null;
        return pending;
    }

    public synchronized static void execute(Runnable task) {
        if (executor == null) {
            executor = Jarvis.newCachedThreadPool("RN");
        }
        executor.submit(task);
    }
}
