package com.meituan.android.mrn.utils.worker;

import androidx.annotation.NonNull;

/**
 * Runs tasks and keeps each one's state. This base runs them on the calling thread; subclasses
 * choose where.
 */
public abstract class Worker {

    public abstract void scheduleDelayed(@NonNull Task task, long delayMills);

    protected void executeTask(Task task) {
        runTask(task);
    }

    /**
     * Runs the task's work and records how it ended.
     */
    protected void runTask(final Task task) {
        task.setState(TaskState.RUNNING);
        task.runWithCallback(new Callback() {
            @Override
            public void onSuccess() {
                task.setState(TaskState.SUCCEEDED);
                task.onFinished(task);
            }

            @Override
            public void onFailure(Throwable e) {
                task.setState(TaskState.FAILED);
                task.onFinished(task);
            }
        });
    }

    /**
     * The base holds nothing to free; subclasses release their threads.
     */
    public void release() {
    }
}
