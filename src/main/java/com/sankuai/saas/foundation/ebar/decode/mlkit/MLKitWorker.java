/*
 * Adapts ML Kit decoding to the DecodeWorker interface. start gets the detector from
 * MLKitDetector.getInstance and starts it with the callback given at construction. decode wraps
 * each frame's size and orientation in FrameMetadata and posts it to that detector, and stop stops
 * the detector and drops it.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.foundation.ebar.decode.DecodeCallback;
import com.sankuai.saas.foundation.ebar.decode.DecodeWorker;
import com.sankuai.saas.foundation.ebar.decode.common.FrameMetadata;

public class MLKitWorker implements DecodeWorker {
    private Context mContext;
    private MLKitDetector mDetector;
    private boolean running = false;
    private DecodeCallback callback;

    public MLKitWorker(Context context, DecodeCallback callback) {
        mContext = context;
        this.callback = callback;
    }

    @Override
    public void decode(@NonNull byte[] data, int width, int height, int stride, int format, int orientation) {
        // The field is read once into a local, so a stop that nulls mDetector between the check
        // and the call cannot cause a NullPointerException. Frames that arrive before start or
        // after stop are dropped, and stride and format are not passed on.
        MLKitDetector detector = mDetector;
        if (detector != null) {
            FrameMetadata frameMetadata = new FrameMetadata.Builder()
                    .setHeight(height)
                    .setWidth(width)
                    .setRotation(orientation)
                    .build();
            detector.postRequest(data, frameMetadata);
        }
    }

    /**
     * If getInstance returns null, running is still true but every frame is dropped.
     */
    @Override
    public synchronized void start() {
        running = true;
        mDetector = MLKitDetector.getInstance(mContext);
        if (mDetector != null) {
            mDetector.start(callback);
        }
    }

    @Override
    public void stop() {
        if (mDetector != null) {
            mDetector.stop();
        }
        // running is cleared only after the detector has been stopped.
        running = false;
        mDetector = null;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void release() {

    }
}
