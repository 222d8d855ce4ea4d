/*
 * Implements Callback by moving both outcomes onto the Android main thread. onFailure and
 * onSuccess each post a Tracing-wrapped Runnable to a main-Looper Handler, which later calls
 * notifyFailure or notifySuccess. The calling thread returns at once, and the subclass method runs
 * after any work already queued on the main thread.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.base.trace.Tracing;

public abstract class UICallback<T> implements Callback<T> {
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onFailure(final int code, final String reason) {
        // code and reason are final so the anonymous Runnable can capture them for the later
        // main-thread call.
        mainHandler.post(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                notifyFailure(code, reason);
            }
        }));
    }

    @Override
    public void onSuccess(final T result) {
        mainHandler.post(Tracing.wrapRunnable(new Runnable() {
            @Override
            public void run() {
                notifySuccess(result);
            }
        }));
    }

    public abstract void notifyFailure(int code, String reason);

    public abstract void notifySuccess(T result);
}
