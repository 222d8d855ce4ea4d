package com.meituan.msi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

/**
 * Bitmap helpers of the image APIs.
 */
public final class ImageUtil {

    private static final String BASE64_MARK = ";base64,";

    private ImageUtil() {
    }

    /**
     * Decodes an image given as base64 data (with or without a "data:image/...;base64," prefix) or
     * as a file path; null if it is neither.
     */
    public static Bitmap decodeBitmap(String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        if (new File(image).isFile()) {
            return BitmapFactory.decodeFile(image);
        }
        int mark = image.indexOf(BASE64_MARK);
        String data = mark >= 0 ? image.substring(mark + BASE64_MARK.length()) : image;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A blurred copy of the bitmap: each pixel is the mean of the square of the given radius
     * around it (a box blur, run horizontally and then vertically).
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, w, h, radius, true);
        boxBlur(tmp, pixels, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * w + i : i * w + line;
                out[index] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
