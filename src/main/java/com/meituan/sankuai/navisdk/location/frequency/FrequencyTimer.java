/*
 * Runs a callback on every second display frame through Choreographer, posting its frame callback
 * again after each frame for as long as it is running.
 */
package com.meituan.sankuai.navisdk.location.frequency;

import android.view.Choreographer;

import androidx.annotation.NonNull;

public class FrequencyTimer {
    private static final int FRAME_DIVISOR = 2;
    /**
     * frameCount wraps at 1000, an even number, so the every-other-frame pattern continues
     * unbroken across the wrap (998 fires, 999 skips, 0 fires).
     */
    private static final int FRAME_WRAP = 1000;
    private Runnable callback;
    private int frameCount = 0;
    @NonNull
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (callback != null && frameCount % FRAME_DIVISOR == 0) {
                callback.run();
            }
            // Posts itself again only while running. stop() both clears the flag and removes any
            // pending post.
            if (running) {
                Choreographer.getInstance().postFrameCallback(this);
            }
            frameCount = (frameCount + 1) % FRAME_WRAP;
        }
    };
    private boolean running = false;

    /**
     * Choreographer.getInstance() belongs to the calling thread and needs a Looper, so start and
     * stop have to run on such a thread, and the callback runs there too.
     */
    public void start() {
        running = true;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    public void stop() {
        running = false;
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    public void setCallback(Runnable runnable) {
        callback = runnable;
    }
}
