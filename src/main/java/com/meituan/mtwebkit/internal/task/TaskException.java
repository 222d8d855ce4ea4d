package com.meituan.mtwebkit.internal.task;

/**
 * A task of the stream that failed; its cause is the task's own failure.
 */
public class TaskException extends Exception {
    public TaskException(String message, Throwable cause) {
        super(message, cause);
    }
}
