/*
 * Extends IMClient.OperationCallback so that a success result reaches onResultOnMainThread on the
 * Android main thread, posted through a main-Looper Handler and wrapped by Tracing.wrapRunnable.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.base.trace.Tracing;

/**
 * Delivers the operation result on the main thread.
 */
public abstract class OperationUICallback<T> extends IMClient.OperationCallback<T> {
    /**
     * The Handler is bound to the main Looper, not the creating thread's, so a callback built on
     * any thread still posts to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onSuccess(final T result) {
        mainHandler.post(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                onResultOnMainThread(result);
            }
        }));
    }

    public abstract void onResultOnMainThread(T result);
}
