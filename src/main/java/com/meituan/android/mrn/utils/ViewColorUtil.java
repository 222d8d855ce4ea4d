/*
 * Captures a view through its drawing cache and converts each ARGB pixel to a weighted gray level
 * from 0 to 255. It then counts pixels below a gray cutoff to decide whether the view looks dark.
 * getPixels owns the cache lifecycle: captureView leaves caching enabled, and getPixels restores
 * the view's earlier cache state.
 */
package com.meituan.android.mrn.utils;

import android.graphics.Bitmap;
import android.view.View;

public class ViewColorUtil {

    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        // Caching stays enabled after this returns, so callers must turn it off, as getPixels
        // does.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static int[] getGrayscalePixels(View view) {
        int[] pixels = getPixels(view);
        if (pixels != null && pixels.length > 0) {
            int[] newPixels = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int r = (pixels[i] >> 16) & 0xff;
                int g = (pixels[i] >> 8) & 0xff;
                int b = (pixels[i]) & 0xff;
                // Alpha is ignored and the weighted sum is truncated: pure red gives 0.299 * 255 =
                // 76.2, so 76.
                int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
                newPixels[i] = gray;
            }
            return newPixels;
        }
        return new int[0];
    }

    public static int[] getPixels(View view) {
        boolean wasCacheEnabled = view != null && view.isDrawingCacheEnabled();
        try {
            Bitmap bitmap = captureView(view);
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                return pixels;
            }
            return new int[0];
        } finally {
            // Only a cache this call turned on is destroyed, so a view that was already caching
            // keeps its cache.
            if (view != null && !wasCacheEnabled) {
                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);
            }
        }
    }

    /**
     * 判断某个 View 是否包含暗色调色
     *
     * @param view           要检测的 View
     * @param maxGrayPercent 最大灰度百分比，低于该灰度的像素达到一定数量，即视为暗色调
     * @param threshold      判定暗色像素的最少个数，-1 即要求所有像素都为暗调
     * @return true 表明包含暗色调，否则为 false
     */
    public static boolean hasDarkPixels(View view, float maxGrayPercent, int threshold) {
        int[] grayscalePixels = getGrayscalePixels(view);
        // On an empty capture the threshold becomes 0, but the loop never runs, so the result is
        // false.
        if (threshold == -1) {
            threshold = grayscalePixels.length;
        }
        int currentPixelCounter = 0;
        for (int grayscalePixel : grayscalePixels) {
            // The cutoff scales 255 by maxGrayPercent: with 0.5 it is 127.5, so gray 127 counts as
            // dark and 128 does not.
            if (grayscalePixel < 255 * maxGrayPercent) {
                currentPixelCounter++;
                if (currentPixelCounter >= threshold) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断某个 View 的所有像素是否都为暗色调
     *
     * @param view           要检测的 View
     * @param maxGrayPercent 最大灰度百分比
     * @return true 表明 View 被视为暗色调，否则为 false
     */
    public static boolean isDark(View view, float maxGrayPercent) {
        return hasDarkPixels(view, maxGrayPercent, -1);
    }
}
