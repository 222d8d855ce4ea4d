package com.meituan.android.edfu.mbar.util;

/**
 * Image related utilities
 *
 */

public final class ImageUtil {
    ImageUtil(){
    }

    private static double WEIGHT_R = 1.0 / 3.0;
    private static double WEIGHT_G = 1.0 / 3.0;
    private static double WEIGHT_B = 1.0 / 3.0;

    /**
     * convert 32bit int data to gray bytes
     */
    static byte[] toGrayBytes(int[] data, int width, int height) {
        // data must hold at least width*height pixels, row by row. The result has one byte per
        // pixel, e.g. white 0xFFFFFF gives 255.
        byte[] grayData = new byte[width * height];
        int rowStart = 0;
        for (int i = 0; i < height; i++) {
            int offset = i * width;
            for (int j = 0; j < width; j++) {
                // weighted sum of the R, G and B channels gives one gray channel
                int pixel = data[rowStart + j];
                grayData[offset + j] = (byte) ((int) Math.round(((pixel >> 16) & 0xFF) * WEIGHT_R
                        + ((pixel >> 8) & 0xFF) * WEIGHT_G + (pixel & 0xFF) * WEIGHT_B) & 0xFF);
            }
            rowStart += width;
        }
        return grayData;
    }
}
