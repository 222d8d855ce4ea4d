package com.meituan.mtwebkit.internal.update.tasks;

/**
 * How one step of an update check ended: the task, whether it succeeded, its result or failure and
 * how long it took.
 */
public class TaskResultLogInfo {
    public final String task;
    public final boolean success;
    public final String message;
    public final long costMillis;

    public TaskResultLogInfo(String task, boolean success, String message, long costMillis) {
        this.task = task;
        this.success = success;
        this.message = message;
        this.costMillis = costMillis;
    }

    @Override
    public String toString() {
        return task + (success ? " ok " : " failed ") + message + " " + costMillis + "ms";
    }
}
