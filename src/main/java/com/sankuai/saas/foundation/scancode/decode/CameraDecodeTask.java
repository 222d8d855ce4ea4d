/*
 * Decodes one camera preview frame given as raw YUV bytes. It crops the frame to a scan region and
 * passes the luminance plane to a Reader supplied by the caller. Missing input or a decoding
 * failure gives null instead of an exception, so the caller can simply move on to the next frame.
 * The reader is reset after every attempt so that no state is carried into the next frame it
 * decodes.
 */
package com.sankuai.saas.foundation.scancode.decode;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.scancode.util.OffsetRect;
import com.sankuai.saas.foundation.scancode.util.Size;

import java.util.concurrent.Callable;

/**
 * 摄像头解析任务
 */
public final class CameraDecodeTask implements Callable<Result> {
    private final byte[] rawImgData;
    private final Size rawImgSize;
    private final OffsetRect regionRect;
    private final Reader reader;

    public CameraDecodeTask(
            @NonNull Reader reader,
            byte[] rawImgData,
            Size rawImgSize,
            OffsetRect regionRect
    ) {
        this.reader = reader;
        this.rawImgData = rawImgData;
        this.rawImgSize = rawImgSize;
        this.regionRect = regionRect;
    }

    private LuminanceSource buildLuminanceSource() {
        // All four inputs must be present; a null or empty frame makes call() return null without
        // touching the reader. PlanarYUVLuminanceSource throws IllegalArgumentException for a crop
        // that does not fit inside the frame, and this method runs outside the try in call().
        if (rawImgData != null && rawImgData.length > 0 && rawImgSize != null && regionRect != null) {
            return new PlanarYUVLuminanceSource(rawImgData, rawImgSize.width,
                    rawImgSize.height, regionRect.left, regionRect.top, regionRect.width,
                    regionRect.height, false);
        }
        return null;
    }

    @Override
    public Result call() {

        LuminanceSource source = buildLuminanceSource();
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // Any exception here is logged and turned into null, including NotFoundException
                // when the region holds no code.
                return reader.decode(bitmap);
            } catch (Exception e) {
                SaLogger.warnWithThrowable("CameraDecodeTask", "call exception", e);
            } finally {
                // Runs after success and failure alike.
                reader.reset();
            }
        }
        return null;
    }

}
