/*
 * Runs compute() on a Handler's thread and blocks the caller until a result is ready. With no
 * handler, or when the caller is already on the handler's thread, compute runs directly. Otherwise
 * callbackRunnable is posted, and the caller waits on lock until setResult marks done. When
 * noResult is true the runnable does not call setResult, so compute must call it itself to release
 * the waiting caller.
 */
package com.meituan.msi.util;

import android.os.Handler;

public abstract class MSISyncTask<R> {

    private final Object            lock = new Object();
    private R                       result;
    private boolean                 done;
    private final Runnable          callbackRunnable;
    final         boolean           noResult;

    public MSISyncTask(final R r, final boolean noResult) {
        this.noResult = noResult;
        callbackRunnable = new Runnable() {
            @Override
            public final void run() {
                if (noResult) {
                    compute();
                } else {
                    setResult(compute());
                }
            }
        };
        // The initial value r is what getResult returns if posting fails.
        result = r;
    }

    public MSISyncTask() {
        this(null, false);
    }

    public abstract R compute();

    public final R getResult(Handler handler) {
        if (handler == null) {
            return compute();
        }
        if (Thread.currentThread().getId() == handler.getLooper().getThread().getId()) {
            return compute();
        } else {
            try {
                synchronized (lock) {
                    // done is reset for each call so a result from an earlier call cannot release
                    // this wait.
                    done = false;
                    if (!handler.post(callbackRunnable)) {
                        // If the handler refuses the post, the caller gets the current result at
                        // once instead of waiting.
                        return result;
                    }
                    // The loop re-checks done so that a spurious wakeup does not return early.
                    while (!done) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
            // An interruption ends the wait and returns whatever result holds at that moment.
            return result;
        }
    }

    public final void setResult(R r) {
        result = r;
        synchronized (lock) {
            done = true;
            lock.notify();
        }
    }

}
