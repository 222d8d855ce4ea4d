/*
 * Wraps the Android Choreographer so that callers post and cancel frame callbacks through one
 * shared instance. A FrameCallback subclass implements onFrame. postFrame and postFrameDelayed
 * hand its cached Choreographer.FrameCallback to the Choreographer, which calls onFrame with the
 * frame time in nanoseconds, and removeFrame cancels it. Each post fires once, so a callback that
 * wants every frame must post itself again.
 */
package com.dianping.picassocontroller.monitor;

import android.os.Handler;
import android.view.Choreographer;

import androidx.annotation.UiThread;

public class ChoreographerCompat {

    public static abstract class FrameCallback {

        private Runnable r;
        private Choreographer.FrameCallback cb;

        public abstract void onFrame(long time);

        /**
         * Created once and reused, so removeFrame passes the very object that was posted and the
         * Choreographer can match it.
         */
        Choreographer.FrameCallback getChoreographerCallback() {
            if (cb == null) {
                cb = new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        onFrame(frameTimeNanos);
                    }
                };
            }

            return cb;
        }

        /**
         * Alternative entry point that calls onFrame with System.nanoTime() instead of a
         * Choreographer frame time.
         */
        Runnable getRunnable() {
            if (r == null) {
                r = new Runnable() {
                    @Override
                    public void run() {
                        onFrame(System.nanoTime());
                    }
                };
            }

            return r;
        }
    }

    private static final long frameDelayMs = 17;

    private static ChoreographerCompat instance;

    private Choreographer choreographer;
    private Handler handler;

    private ChoreographerCompat() {
        // Choreographer.getInstance binds to the calling thread's Looper. The singleton therefore
        // belongs to whichever thread first calls getInstance, and it fails there if that thread
        // has no Looper.
        choreographer = getChoreographer();
    }

    @UiThread
    public static ChoreographerCompat getInstance() {
        if (instance == null) {
            instance = new ChoreographerCompat();
        }

        return instance;
    }

    private void postToChoreographer(Choreographer.FrameCallback callback) {
        choreographer.postFrameCallback(callback);
    }

    private void postToChoreographerDelayed(Choreographer.FrameCallback callback, long delayMs) {
        choreographer.postFrameCallbackDelayed(callback, delayMs);
    }

    private void removeFromChoreographer(Choreographer.FrameCallback callback) {
        choreographer.removeFrameCallback(callback);
    }

    private Choreographer getChoreographer() {
        return Choreographer.getInstance();
    }

    public void postFrame(FrameCallback callback) {
        postToChoreographer(callback.getChoreographerCallback());
    }

    public void postFrameDelayed(FrameCallback callback, long delayMs) {
        postToChoreographerDelayed(callback.getChoreographerCallback(), delayMs);
    }

    public void removeFrame(FrameCallback callback) {
        removeFromChoreographer(callback.getChoreographerCallback());
    }
}
