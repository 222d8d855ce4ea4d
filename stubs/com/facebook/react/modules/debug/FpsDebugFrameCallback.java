// Stand-in for React Native's frame-rate sampler (the MRN fork's obfuscated members): counts the UI
// thread's frames from the choreographer; the JS thread has no frames of its own here (no JS engine).
package com.facebook.react.modules.debug;

import android.view.Choreographer;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;

public class FpsDebugFrameCallback implements Choreographer.FrameCallback {

    private final ReactContext mReactContext;
    private boolean mShouldStop;
    private long mFirstFrameTime = -1;
    private long mLastFrameTime = -1;
    private int mNumFrameCallbacks;

    public FpsDebugFrameCallback(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (mShouldStop) {
            return;
        }
        if (mFirstFrameTime == -1) {
            mFirstFrameTime = frameTimeNanos;
        }
        mLastFrameTime = frameTimeNanos;
        mNumFrameCallbacks++;
        Choreographer.getInstance().postFrameCallback(this);
    }

    /** Starts sampling. */
    public void a() {
        mShouldStop = false;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(FpsDebugFrameCallback.this);
            }
        });
    }

    /** Stops sampling. */
    public void e() {
        mShouldStop = true;
    }

    /** JS frames per second. */
    public double f() {
        return g();
    }

    /** UI frames per second since the last reset. */
    public double g() {
        if (mLastFrameTime == mFirstFrameTime) {
            return 0;
        }
        return (double) (mNumFrameCallbacks - 1) * 1e9 / (mLastFrameTime - mFirstFrameTime);
    }

    /** Resets the counts. */
    public void m() {
        mFirstFrameTime = -1;
        mLastFrameTime = -1;
        mNumFrameCallbacks = 0;
    }
}
