// Stand-in for the MBar barcode engine's decode manager (no decoder library on this host).
package com.meituan.android.edfu.mbar.camera;

import android.content.Context;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.mbar.camera.decode.DecodeCallback;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarWorker;

/**
 * Passes frames to one worker while decoding is on.
 */
public class MbardecodeManager {

    private final MbarWorker worker;

    public MbardecodeManager(Context context, DecodeCallback callback) {
        worker = new MbarWorker(context, callback);
    }

    public void decodeFrame(byte[] data, int width, int height, boolean oneShot, Object extra, RawImage image, boolean collectLog) {
        worker.decode(data, width, height, oneShot, extra, image);
    }

    public void startDecode() {
        worker.start();
    }

    public void stopDecode() {
        worker.stop();
    }

    public boolean isDecoding() {
        return worker.isRunning();
    }

    public void release() {
        worker.release();
    }
}
