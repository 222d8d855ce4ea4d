/*
 * Encodes text as a barcode of the given format and renders it into an ARGB bitmap sized to the
 * resulting matrix; it returns null when encoding fails with WriterException.
 */
package com.meituan.android.base.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class ZXingUtils {

    public static Bitmap encodeBitmap(final String contents, final BarcodeFormat format, final int desiredWidth, final int desiredHeight) {
        final Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // Requests UTF-8 text, a one-module quiet margin and error-correction level H.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(contents, format, desiredWidth, desiredHeight, hints);
        } catch (final WriterException ignored) {
        }
        // The matrix is null only if encode threw WriterException.
        if (matrix == null) {
            return null;
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // The array starts all zero, so unset modules stay fully transparent rather than white.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Row-major index: with width 100, module (3, 2) lands at 203.
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        Bitmap createdBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        createdBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return createdBitmap;
    }
}
