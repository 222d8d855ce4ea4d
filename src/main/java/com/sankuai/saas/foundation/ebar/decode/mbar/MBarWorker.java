/*
 * Adapts the MbarWorker decoder to the DecodeWorker interface. decode wraps each camera frame in a
 * RawImage and hands it to the parent decoder. The constructor registers a callback that relays
 * the decoder's events to the caller's DecodeCallback: results are converted with ResultConverter
 * first, zoom requests become onZoom, and camera-strategy requests are ignored.
 */
package com.sankuai.saas.foundation.ebar.decode.mbar;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.mbar.camera.decode.impl.CallBackResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MBarParameter;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarWorker;
import com.sankuai.saas.foundation.ebar.decode.DecodeCallback;
import com.sankuai.saas.foundation.ebar.decode.DecodeWorker;

/**
 * MBar 扫描工作器，集成 MBarWorker 的扫描功能
 */
public class MBarWorker extends MbarWorker implements DecodeWorker {

    @Override
    public void decode(@NonNull byte[] data, int width, int height, int stride, int format, int orientation) {
        // The frame size, stride and orientation travel inside the RawImage, while the byte array
        // is also passed to the parent directly.
        RawImage rawImage = new RawImage();
        rawImage.m_nImgWidth = width;
        rawImage.m_nImgHeight = height;
        rawImage.m_jDataObj = data;
        rawImage.m_nStride = stride;
        rawImage.m_imageFormat = 1;
        rawImage.m_nOrientation = orientation;

        super.decode(data, width, height, false, null, rawImage);
    }

    public MBarWorker(Context mContext, final DecodeCallback callback) {
        // The anonymous callback captures the caller's callback, which is why that parameter is
        // final.
        super(mContext, new com.meituan.android.edfu.mbar.camera.decode.DecodeCallback() {
            @Override
            public void onDecodeSuccess(@NonNull CallBackResult callBackResult) {
                // Conversion runs before the null check, so it happens even when there is no
                // callback to receive the result.
                com.sankuai.saas.foundation.ebar.decode.CallBackResult result = ResultConverter.convertToEBarResult(callBackResult);
                // A null callback is allowed; each event is then silently discarded.
                if (callback != null) {
                    callback.onDecodeSuccess(result);
                }
            }

            @Override
            public void onDecodeFail() {
                if (callback != null) {
                    callback.onDecodeFail();
                }
            }

            @Override
            public void onNeedMBarZoom(float v) {
                if (callback != null) {
                    callback.onZoom(v);
                }
            }

            @Override
            public void onNeedCameraStrategy(@NonNull MBarParameter mBarParameter) {

            }
        });

    }
}
