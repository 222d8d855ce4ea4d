/*
 * Tracks a worker's state with two flags under synchronized methods and calls the protected hooks
 * in a fixed order. start runs onCreate once, then pause, which sets the resumed flag and calls
 * onResume. finish first runs release, which clears the flag and calls onPause, and then
 * onDestroy. Errors go to an OnErrorListener that by default prints the stack trace.
 */
package com.meituan.android.mrn.debug.logcollect;

import android.support.annotation.CallSuper;

public abstract class BaseWorker implements IWorker {

    private static class DefaultOnErrorListener implements OnErrorListener {
        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private boolean resumed = false;
    private boolean initialized = false;
    /**
     * setErrorListener ignores null, so this field stays non-null and handleError always reports
     * somewhere.
     */
    private OnErrorListener errorListener = new DefaultOnErrorListener();

    @Override
    @CallSuper
    public synchronized void start() {
        // A second start while initialized does nothing; start again only after finish has cleared
        // the flag.
        if (!this.initialized) {
            this.initialized = true;
            this.onCreate();
            this.pause();
        }
    }

    @Override
    @CallSuper
    public synchronized void finish() {
        if (this.initialized) {
            try {
                // An error from release is reported but does not stop the teardown, so onDestroy
                // still runs and the worker can be started again.
                this.release();
            } catch (Throwable throwable) {
                this.handleError(throwable);
            }
            this.initialized = false;
            this.onDestroy();
        }
    }

    @Override
    @CallSuper
    public synchronized void release() {
        if (this.resumed) {
            this.resumed = false;
            this.onPause();
        }
    }

    @Override
    @CallSuper
    public synchronized void pause() {
        // Does nothing before start or when already resumed, so onResume is never called twice in
        // a row.
        if (this.initialized && !this.resumed) {
            this.resumed = true;
            this.onResume();
        }
    }


    @Override
    @CallSuper
    public boolean isRunning() {
        // True only between start and finish, and only while the resumed flag is set.
        return this.initialized && this.resumed;
    }

    @Override
    @CallSuper
    public boolean isCancelled() {
        return this.initialized;
    }

    @CallSuper
    protected void handleError(Throwable error) {
        if (this.errorListener != null) this.errorListener.onError(error);
    }

    public void setErrorListener(OnErrorListener errorListener) {
        if (errorListener != null) {
            this.errorListener = errorListener;
        }
    }

    @CallSuper
    protected void onCreate() {
    }

    @CallSuper
    protected void onResume() {
    }

    @CallSuper
    protected void onPause() {
    }

    @CallSuper
    protected void onDestroy() {
    }

    public interface OnErrorListener {
        void onError(Throwable error);
    }
}
