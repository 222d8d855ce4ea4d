/*
 * Scales Android bitmaps to a target width, keeping the aspect ratio.
 */
package com.sankuai.erp.print.image;

import android.graphics.Bitmap;

/**
 * Android 位图工具
 */
public class AndroidBitmapUtil {

    private AndroidBitmapUtil() {
    }

    /**
     * 按宽度等比缩放，高度至少为 1；源图或宽度无效、缩放失败时返回 null
     */
    public static Bitmap scaleToWidth(Bitmap source, int width) {
        if (source == null || width <= 0 || source.getWidth() <= 0) {
            return null;
        }
        // Example: a 300x200 source at width 150 gives round(200f*150/300) = 100; the float cast
        // avoids integer truncation, and max keeps very wide sources from rounding to 0.
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        try {
            return Bitmap.createScaledBitmap(source, width, height, true);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }
}
