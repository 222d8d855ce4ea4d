package com.dianping.shield.component.utils;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.ColorInt;

/**
 * The color filters that ColorFilterUtil sets: each call builds a new filter from a 4x5 color
 * matrix (or a tint), so a caller's filter never changes under it.
 */
public class ColorMatrixColorFilterUtil {

    /**
     * Drops all saturation, leaving the gray of each pixel.
     */
    public static ColorFilter getGrayFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Paints every opaque pixel in the given color, keeping the source's alpha.
     */
    public static ColorFilter getTintFilter(@ColorInt int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Adds the offsets to the red, green and blue channels.
     */
    public static ColorFilter getRgbFilter(int red, int green, int blue) {
        return getArgbFilter(0, red, green, blue);
    }

    /**
     * Adds the offsets to the alpha, red, green and blue channels.
     */
    public static ColorFilter getArgbFilter(int alpha, int red, int green, int blue) {
        return getMatrixFilter(new float[]{
                1, 0, 0, 0, red,
                0, 1, 0, 0, green,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, alpha
        });
    }

    /**
     * A filter over the given 4x5 matrix, row by row (R, G, B, A).
     */
    public static ColorFilter getMatrixFilter(float[] matrix) {
        return new ColorMatrixColorFilter(new ColorMatrix(matrix));
    }

    /**
     * Black and white: each channel takes the pixel's luminance.
     */
    public static ColorFilter getGrayscaleFilter() {
        return getMatrixFilter(new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0
        });
    }

    /**
     * Inverts the red, green and blue channels.
     */
    public static ColorFilter getInvertFilter() {
        return getMatrixFilter(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0
        });
    }
}
