// The IM SDK's task-queue contract: post, delay, cancel, run and stop tasks on a worker.
package com.sankuai.xm.login.net.taskqueue.base;

public interface Queue {
    long post(Task task);

    long postDelayed(Task task, long delay, boolean repeatable);

    void cancel(long id);

    int run();

    void stop(int flags, long wait);

    void join(long wait);

    void clear();
}
