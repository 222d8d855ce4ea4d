/*
 * One Runnable instance is posted twice, at 200 ms and 300 ms, then removed by a single remove
 * call. The test then sleeps 600 ms, past both delays, so a zero count shows remove cancelled both
 * pending postings, not only one.
 */
package com.dianping.nvtunnelkit.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tunnel kit's background thread: a task posted twice and then removed runs neither time.
 */
public class ExecutorTaskTest {

    @Test
    public void removeTakesBackEveryPendingPostingOfATask() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        ExecutorTask.getInstance().postDelayed(task, 200);
        ExecutorTask.getInstance().postDelayed(task, 300);
        ExecutorTask.getInstance().remove(task);

        // The 300 ms margin past the later delay gives either posting time to run if it were still
        // pending.
        Thread.sleep(600);
        assertEquals(0, runs.get());
    }
}
