/*
 * Converts a pixel array into a black-and-white array, with one strategy per constant, chosen by
 * its type string through fromType. Every mode except NONE_GRAY reads packed 0xAARRGGBB ints and
 * writes only 0x00ffffff (white) or 0x00000000 (black), so output alpha is zero. The inherited
 * gray() decides white by weighted luminance unless a constant overrides it.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.StringUtil;

public enum GrayType {
    WEIGHT_AVE_GRAY("weight-ave", "加权平均灰度法") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            // Clamps the value so an out-of-range UI value acts as 0 or 255.
            threshold = threshold > 255 ? 255 : threshold;
            threshold = threshold < 0 ? 0 : threshold;
            int[] data = new int[width * height];
            int index = 0;

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // Walks the pixels row by row, so pixels needs at least width*height entries.
                    // At threshold 128, r=0,g=0,b=200 gives (int)(0.11*200)=22 and turns black.
                    data[index++] = gray(pixels[i * width + j], threshold) ? 0x00ffffff : 0x00000000;
                }
            }
            return data;
        }
    },

    OSTU_GRAY("ostu", "OSTU大津法") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            threshold = threshold > 255 ? 255 : threshold;
            threshold = threshold < 0 ? 0 : threshold;
            int[] histData = new int[256];
            // Calculate histogram
            int ptr = 0;
            int maxhist = 0;
            while (ptr < pixels.length) {
                // Only the low byte of each pixel, the blue channel, goes into the histogram.
                int h = 0xFF & pixels[ptr];
                histData[h]++;
                if (histData[h] > maxhist) {
                    maxhist = histData[h];
                }
                ptr++;
            }

            float sum = 0;
            int total = pixels.length;

            float sumB = 0;
            int q1 = 0;
            int q2;

            float max = 0;
            int threshValue = 0;

            for (int i = 0; i < 256; i++) {
                sum += (histData[i] * i);
            }

            // Otsu search: for each i, q1 and q2 count pixels at or below i and above it, m1 and
            // m2 are their mean levels, and b=q1*q2*(m1-m2)^2. Only a strictly larger b replaces
            // the best, so when half the pixels are at 0 and half at 255, every i from 0 to 254
            // ties and threshValue stays 0.
            for (int i = 0; i < 256; i++) {
                q1 += histData[i];
                if (q1 == 0)
                    continue;
                q2 = total - q1;
                if (q2 == 0) {
                    break;
                }
                sumB += (histData[i] * i);
                float m1 = sumB / q1;
                float m2 = (sum - sumB) / q2;
                float m3 = m1 - m2;
                // Casting q1 to float first keeps q1*q2 out of int arithmetic, which would
                // overflow for large images (100000*100000).
                float b = (float) q1 * q2 * m3 * m3;
                if (b > max) {
                    threshValue = i;
                    max = b;
                }

            }

            int[] data = new int[width * height];
            //传入的这个threshold是经过UI转换后的结果，范围为0-255；
            //阈值为128或与计算值相同时，使用计算所得阈值
            if (threshold == threshValue || threshold == 128) {
                threshold = threshValue;
            }
            // The loop runs over pixels.length while data has width*height slots, so the two
            // counts must be equal.
            for (int i = 0; i < pixels.length; i++) {
                int pix = gray(pixels[i], threshold) ? 0x00ffffff : 0x00000000;
                data[i] = pix;
                data[i] &= 0x00ffffff;
            }
            return data;
        }
    },

    DOUBLE_PEEK("double-peak", "双峰平均阈值") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            int pixelCount = pixels.length;
            int[] hist = new int[256];//灰度直方图
            int[] gray = new int[256];//平滑后灰度直方图
            int[] allShades = new int[pixelCount];//灰度化后原始图像

            int i = 0;
            int j = 0;
            for (; i < pixelCount; i++, j++) {
                int r = (pixels[j] & 0x00ff0000) >> 16;
                int g = (pixels[j] & 0x0000ff00) >> 8;
                int b = pixels[j] & 0x000000ff;
                // The weights 38+75+15 sum to 128, so >>7 gives a 0..255 luminance. White gives
                // 255*128>>7 = 255. A luminance of 0 is stored as 0, so it lands in the bottom bin
                // and counts as black.
                int temp = (r * 38 + g * 75 + b * 15) >> 7;
                int shade = temp;
                allShades[i] = shade;
                hist[shade]++;
                gray[shade]++;
            }

            i = 0;
            // Smooths with a three-point mean until exactly two peaks remain or 1000 rounds pass.
            // The raw histogram is tested first, so an already bimodal one is used as is. Edge
            // bins count themselves twice, and integer division drops remainders: bins 1, 2 and 4
            // average to 2.
            while (!isDoublePeak(gray) && ++i <= 1000) {
                gray[0] = (hist[0] + hist[0] + hist[1]) / 3;
                for (j = 1; j < 255; j++) {
                    gray[j] = (hist[j - 1] + hist[j] + hist[j + 1]) / 3;
                }
                gray[255] = (hist[254] + hist[255] + hist[255]) / 3;
                System.arraycopy(gray, 0, hist, 0, 256);
            }

            //寻找波峰
            int[] peaks = new int[2];
            j = 0;
            //从左到右记录波峰位置
            for (i = 1; i < 255; i++) {
                if (gray[i - 1] < gray[i] && gray[i + 1] < gray[i]) {
                    peaks[j++] = i;
                }
            }
            //波峰平均灰度作为阈值
            j = (peaks[0] + peaks[1]) / 2;

            int[] data = new int[width * height];
            //传入的这个threshold是经过UI转换后的结果，范围为0-255；
            //阈值为128或与计算值相同时，使用计算所得阈值
            if (threshold == j || threshold == 128) {
                threshold = j;
            }
            // Compares the integer shade, not gray(). This mode never clamps the threshold, so a
            // value of 255 or more turns every pixel black.
            for (i = 0; i < pixels.length; i++) {
                int pix = allShades[i] > threshold ? 0x00ffffff : 0x00000000;
                data[i] = pix;
            }
            return data;
        }

        // Counts bins 1..254 that are strictly higher than both neighbours and stops at a third;
        // plateaus and the end bins never count.
        private boolean isDoublePeak(int[] gray) {
            int j = 0;
            for (int i = 1; i < 255; i++) {
                if (gray[i - 1] < gray[i] && gray[i + 1] < gray[i]) {
                    j++;
                    if (j > 2) {
                        return false;
                    }
                }
            }
            return j == 2;
        }
    },
    AVE_GRAY("ave", "平均值法") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            threshold = threshold > 255 ? 255 : threshold;
            threshold = threshold < 0 ? 0 : threshold;
            int[] data = new int[width * height];
            int index = 0;

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    data[index++] = gray(pixels[i * width + j], threshold) ? 0x00ffffff : 0x00000000;
                }
            }
            return data;
        }

        // White only when every channel exceeds the threshold, so r=200,g=200,b=100 at 128 is
        // black.
        @Override
        protected boolean gray(int pix, int threshold) {
            int r = (pix & 0x00ff0000) >> 16;
            int g = (pix & 0x0000ff00) >> 8;
            int b = pix & 0x000000ff;
            return r > threshold && g > threshold && b > threshold;
        }
    },

    SUM_GRAY("sum", "求和阈值法") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            threshold = threshold > 255 ? 255 : threshold;
            threshold = threshold < 0 ? 0 : threshold;
            // Multiplied by 3 to match the channel sum, so 128 becomes 384.
            threshold *= 3;
            int[] data = new int[width * height];
            int index = 0;

            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // gray() here returns true for dark pixels, so true maps to black, the
                    // opposite of the other modes.
                    data[index++] = gray(pixels[i * width + j], threshold) ? 0x00000000 : 0x00ffffff;
                }
            }
            return data;
        }

        @Override
        protected boolean gray(int pix, int threshold) {
            int alpha = (pix >> 24) & 0xff;
            int red = (pix >> 16) & 0xff;
            int green = (pix >> 8) & 0xff;
            int blue = pix & 0xff;
            // Pixels with alpha of 128 or less count as light, so transparent areas print white.
            // At threshold 100 (300 after scaling), opaque 0xFF505050 sums to 240 and is black.
            return alpha > 128 && red + green + blue < threshold;
        }
    },

    NONE_GRAY("none", "无灰度") {
        @Override
        public int[] grayBitmap(int[] pixels, int width, int height, int threshold) {
            // Returns the same array object, so later edits by the caller affect both.
            return pixels;
        }
    };

    /**
     * Exact String.equals match on type strings such as "double-peak"; empty or unknown input
     * returns defaultType as given.
     */
    public static GrayType fromType(String type, GrayType defaultType) {
        if (StringUtil.isEmpty(type)) {
            return defaultType;
        }
        for (GrayType grayType : GrayType.values()) {
            if (grayType.type.equals(type)) {
                return grayType;
            }
        }

        return defaultType;
    }

    private String type;

    private String name;

    GrayType(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * 使用加权平均法
     *
     * @param pix       像素值
     * @param threshold 阈值
     * @return 最终该像素展示灰度值 true 白  ， false 黑
     */
    protected boolean gray(int pix, int threshold) {
        // Luminance is truncated to an int, and only a strictly greater value is white, so a value
        // equal to the threshold is black.
        int r = (pix & 0x00ff0000) >> 16;
        int g = (pix & 0x0000ff00) >> 8;
        int b = pix & 0x000000ff;
        int res = (int) (0.3 * r + 0.59 * g + 0.11 * b);
        return res > threshold;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * 核心方法：将像素点灰度化
     *
     * @param pixels    获取的位图矩阵
     * @param width     image宽
     * @param height    image高
     * @param threshold 传递进来的阈值，在UI上以0-255表示
     * @return 灰度化后的黑白像素数组
     */
    public abstract int[] grayBitmap(int[] pixels, int width, int height, int threshold);
}
