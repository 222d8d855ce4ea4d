/*
 * Decodes one still image into a ZXing Result and limits the reader to the barcode formats that
 * match the requested code type bit mask. As a Callable it can run on an executor. It copies the
 * bitmap's ARGB pixels, converts them to luminance, binarizes them and passes them to a new
 * MultiFormatReader. A null return means no code was found in the image.
 */
package com.sankuai.saas.foundation.scancode.decode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.scancode.enumeration.CodeType;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 图片解析任务
 *
 * @see Callable
 * @see Result
 */
public final class BitmapDecodeTask implements Callable<Result> {
    private final int codeType;
    private final Bitmap bitmap;

    public BitmapDecodeTask(Bitmap bitmap, int codeType) {
        this.codeType = codeType;
        this.bitmap = bitmap;
    }

    @Override
    public Result call() {

        Preconditions.requireNonNullWithMessage(bitmap, "the bitmap which to decoded shouldn't be null");
        // Fails fast for a mask with no bit in ALL_CODE, because getDecodeFormats would then
        // return an empty format set.
        Preconditions.checkStateWithMessage((codeType & CodeType.ALL_CODE) > 0, "the decode type is illegal");

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, DecodeFormatManager.getDecodeFormats(codeType));

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Holds one int per pixel in row-major order, so a 1000x800 image needs 800000 ints;
        // memory grows with the image area.
        int[] pixel = new int[width * height];

        bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixel);
        HybridBinarizer binarizer = new HybridBinarizer(source);
        // This local hides the bitmap field, so from here on the name refers to the binarized
        // image.
        BinaryBitmap bitmap = new BinaryBitmap(binarizer);

        try {
            return new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            // Only NotFoundException is caught and turned into null; unchecked exceptions from
            // decoding still reach the caller of call().
            SaLogger.warnWithThrowable("BitmapDecodeTask", "call exception", e);
        }
        return null;
    }
}
