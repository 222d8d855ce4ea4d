package com.meituan.android.mrn.utils.worker;

/**
 * Where a task stands while a worker runs it.
 */
public enum TaskState {
    RUNNING,
    SUCCEEDED,
    FAILED
}
