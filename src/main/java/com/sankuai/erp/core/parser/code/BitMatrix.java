/*
 * setRegion marks black cells in a row-major boolean grid. finish turns the grid into an ARGB
 * array of the same size, which getPixels returns. Calls must come in that order, because
 * getPixels returns null until finish has run.
 */
package com.sankuai.erp.core.parser.code;

import java.util.Arrays;

/**
 * 条码/二维码的点阵：先按区域置黑，finish 后得到逐行排列的 ARGB 像素（黑/白）
 */
class BitMatrix {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    private final int width;
    private final int height;
    private final boolean[] bits;
    private int[] pixels;

    BitMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        this.bits = new boolean[width * height];
    }

    /**
     * 将左上角为 (left, top)、宽 w 高 h 的区域置黑，超出点阵的部分忽略
     */
    void setRegion(int left, int top, int w, int h) {
        // Clips the region to the grid. With width 10, setRegion(8, 0, 5, 1) fills only x 8 and 9.
        // A negative left or top starts at 0, and a region wholly outside changes nothing.
        int right = Math.min(width, left + w);
        int bottom = Math.min(height, top + h);
        for (int y = Math.max(0, top); y < bottom; y++) {
            // Cell (x, y) sits at index y * width + x.
            int offset = y * width;
            for (int x = Math.max(0, left); x < right; x++) {
                bits[offset + x] = true;
            }
        }
    }

    /**
     * 生成像素，之后的 setRegion 不再反映到像素中
     */
    void finish() {
        // Each call builds a fresh array from the current bits, so calling finish again picks up
        // later setRegion calls.
        pixels = new int[bits.length];
        Arrays.fill(pixels, WHITE);
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                pixels[i] = BLACK;
            }
        }
    }

    /**
     * @return finish 生成的像素，未调用 finish 时为 null
     */
    int[] getPixels() {
        return pixels;
    }
}
