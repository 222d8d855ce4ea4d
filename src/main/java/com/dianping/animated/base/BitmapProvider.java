package com.dianping.animated.base;

import android.graphics.Bitmap;

/**
 * Lets the caller supply and take back bitmaps. The WebP decoder creates its own when none is set
 * or obtain returns null.
 */
public interface BitmapProvider {
    /**
     * Returns a bitmap with the given dimensions and configuration.
     *
     * @param width  Width of requested bitmap.
     * @param height Height of requested bitmap.
     * @param config Configuration of requested bitmap.
     * @return A bitmap with the given dimensions and configuration.
     */
    Bitmap obtain(int width, int height, Bitmap.Config config);

    /**
     * Releases an unused bitmap for future reuse.
     *
     * @param bitmap A bitmap that is no longer needed.
     */
    void release(Bitmap bitmap);
}
