package com.meituan.android.mrn.utils.worker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A work item with its state when executing
 */

/**
 * 一个任务项 当执行时添加它的状态
 */
public abstract class Task implements Comparable<Task> {

    public static final int DEFAULT_PRIORITY = 0;

    private final String name;

    /**
     * Null until setState is called.
     */
    private TaskState state;

    //used to keep the order FIFO when priorities are equal, it requires ascending sequence numbers.
    //用于保持FIFO的顺序 当优先级相等它们需要一个递增的序列
    private long sequence;

    private int priority;

    public Task(@NonNull String name) {
        this(name, DEFAULT_PRIORITY);
    }

    public Task(@NonNull String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public int compareTo(Task another) {
        int diff = another.getPriority() - getPriority();
        if (diff != 0) {
            return diff;
        }
        return (int) (sequence - another.sequence);
    }

    /**
     * Do actual work which we hope will not throw an exception
     */
    /**
     * 做我们期待的真实工作将不会抛出异常
     */
    protected abstract void doWork();

    /**
     * Run {@code doWork()} and catch exceptions
     */
    protected void runWithCallback(Callback callback) {
        try {
            // onSuccess runs only if doWork returns normally. Any Throwable, including Errors,
            // goes to onFailure. An exception thrown by onSuccess itself also reaches onFailure.
            doWork();
            callback.onSuccess();
        } catch (Throwable e) {
            callback.onFailure(e);
        }
    }

    /**
     * Throws RuntimeExceptions unchanged. Anything else, checked exceptions and Errors alike, is
     * wrapped in a RuntimeException so callers need no throws clause.
     */
    protected void rethrow(Throwable e) {
        if (!(e instanceof RuntimeException)) {
            throw new RuntimeException(e);
        } else {
            throw (RuntimeException) e;
        }
    }

    public long getSequence() {
        return sequence;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public TaskState getState() {
        return state;
    }

    /**
     * By default a task may be retried, cannot be cancelled and does not repeat.
     */
    public boolean isRetryable() {
        return true;
    }

    public boolean isCancelable() {
        return false;
    }

    public boolean isRepeatable() {
        return false;
    }

    protected void onFinished(Task task) {

    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    protected void setPriority(int priority) {
        this.priority = priority;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return name;
    }

}
