// Stand-in for the MBar barcode engine's decode worker (no decoder library on this host): every frame fails to decode.
package com.meituan.android.edfu.mbar.camera.decode.impl;

import android.content.Context;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.mbar.camera.decode.DecodeCallback;

/**
 * Takes camera frames while started. With no decoder here, each frame taken is reported as a
 * failed decode, so the caller asks for the next one.
 */
public class MbarWorker {

    private final DecodeCallback callback;
    private volatile boolean running;
    private volatile boolean released;

    public MbarWorker(Context context, DecodeCallback callback) {
        this.callback = callback;
    }

    public void decode(byte[] data, int width, int height, boolean oneShot, Object extra, RawImage image) {
        if (!running || released || data == null) {
            return;
        }
        if (callback != null) {
            callback.onDecodeFail();
        }
    }

    public void start() {
        if (!released) {
            running = true;
        }
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
        released = true;
    }

    public boolean isRunning() {
        return running;
    }
}
