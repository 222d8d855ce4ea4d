/*
 * Contract for decoding a RawImage to a string, reporting the recognised region's points, and
 * reporting readiness.
 */
package com.meituan.android.edfu.mbar.camera.decode.impl.i;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;

/**
 * 图片扫描
 */
public interface IImageDetector {
    /**
     * 解码图片
     */
    String decodeImage(RawImage rawImage);

    /**
     * 扫描框内识别到区域
     */
    float[] getResultPoints();

    boolean isReady();
}
