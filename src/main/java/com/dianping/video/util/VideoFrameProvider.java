/*
 * Base for asynchronous frame sources: subclasses fill frameCache and pendingFrames and report
 * results to the listener through mainHandler.
 */
package com.dianping.video.util;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;

public abstract class VideoFrameProvider {
    protected static int frameLimit = 10;
    protected final HashMap<Integer, Bitmap> frameCache = new HashMap<>();
    protected final HashSet<Integer> pendingFrames = new HashSet<>();
    /**
     * Handler() binds to the Looper of the constructing thread, so create the provider on a thread
     * with a Looper, where callbacks then run.
     */
    protected Handler mainHandler = new Handler();
    protected OnFetchFrameCompleteListener listener;

    abstract public void release();

    abstract public Bitmap fetchFrame(final int frameIndex);

    public interface OnFetchFrameCompleteListener {
        void onFrameFetched(final int frameIndex, final Bitmap bitmap);

        void onFrameFetchFailed(final int frameIndex);

        void onAllFramesFetched();
    }

    public void setOnFetchFrameCompleteListener(OnFetchFrameCompleteListener listener) {
        this.listener = listener;
    }

}
