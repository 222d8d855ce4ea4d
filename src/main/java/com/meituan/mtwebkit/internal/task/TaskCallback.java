package com.meituan.mtwebkit.internal.task;

/**
 * How an asynchronous task hands over its result or its failure, once.
 */
public interface TaskCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable e);
}
