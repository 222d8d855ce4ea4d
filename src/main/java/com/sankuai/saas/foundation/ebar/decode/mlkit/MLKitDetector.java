/*
 * Keeps one ML Kit frame processor behind a soft-referenced singleton and forwards camera frames
 * and start/stop calls to it. Still-image decoding does not use that processor; it builds a
 * separate gallery processor for each call.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import android.content.Context;
import android.graphics.Bitmap;

import com.sankuai.saas.foundation.ebar.decode.CallBackResult;
import com.sankuai.saas.foundation.ebar.decode.DecodeCallback;
import com.sankuai.saas.foundation.ebar.decode.common.FrameMetadata;

import java.lang.ref.SoftReference;

/**
 * 实时扫码
 */
public class MLKitDetector {
    private MLKitScannerProcessor decodeProcessor;
    /**
     * A soft reference lets the garbage collector drop the detector under memory pressure. The
     * next getInstance then builds a new detector and processor, so a callback given to start
     * earlier is not carried over.
     */
    private static SoftReference<MLKitDetector> sInstance = new SoftReference<>(null);

    private MLKitDetector(Context context) {
        decodeProcessor = new MLKitScannerProcessor(context);
    }

    /**
     * 获取单例
     */
    public static synchronized MLKitDetector getInstance(Context context) {
        MLKitDetector instance = sInstance.get();
        if (instance == null) {
            // The context of whichever call finds the reference empty is the one used to build the
            // processor.
            instance = new MLKitDetector(context);
            sInstance = new SoftReference<>(instance);
        }
        return instance;
    }

    /**
     * 解码一个bitmap
     * @param bitMap 需要解码的图片
     * @return 解码结果
     */

    public CallBackResult decodeImage(Bitmap bitMap) {
        // A fresh processor per bitmap reads the current scan-format setting. Releasing it right
        // after decoding closes its scanner.
        MLKitGalleryProcessor processor = new MLKitGalleryProcessor();
        CallBackResult result = processor.decodeBitmap(bitMap);
        processor.release();
        return result;
    }

    public void postRequest(byte[] bytes, final FrameMetadata frameMetadata) {
        decodeProcessor.processByte(bytes, frameMetadata);
    }

    public void start(DecodeCallback callback) {
        decodeProcessor.start(callback);
    }

    public void stop() {
        decodeProcessor.stop();
    }

}
