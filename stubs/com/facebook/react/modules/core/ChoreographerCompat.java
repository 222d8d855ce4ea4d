// Stand-in for React Native's choreographer wrapper: runs a frame callback at the next frame.
package com.facebook.react.modules.core;

import android.view.Choreographer;

/**
 * Posts and removes frame callbacks on the platform Choreographer; each FrameCallback reuses one
 * platform callback, so removal finds what was posted.
 */
public class ChoreographerCompat {

    private static ChoreographerCompat sInstance;

    private final Choreographer mChoreographer = Choreographer.getInstance();

    public static ChoreographerCompat getInstance() {
        if (sInstance == null) {
            sInstance = new ChoreographerCompat();
        }
        return sInstance;
    }

    public void postFrameCallback(FrameCallback callback) {
        mChoreographer.postFrameCallback(callback.getFrameCallback());
    }

    public void removeFrameCallback(FrameCallback callback) {
        mChoreographer.removeFrameCallback(callback.getFrameCallback());
    }

    public abstract static class FrameCallback {

        private Choreographer.FrameCallback mFrameCallback;

        Choreographer.FrameCallback getFrameCallback() {
            if (mFrameCallback == null) {
                mFrameCallback = new Choreographer.FrameCallback() {
                    @Override
                    public void doFrame(long frameTimeNanos) {
                        FrameCallback.this.doFrame(frameTimeNanos);
                    }
                };
            }
            return mFrameCallback;
        }

        public abstract void doFrame(long frameTimeNanos);
    }
}
