/*
 * Stores a colour as one int and reads each channel back by shifting and masking.
 */
package com.sankuai.erp.core.bean;

/**
 * ARGB 颜色值，按分量读取
 */
public class Color {
    public static final Color white = new Color(0xFFFFFFFF);

    private final int value;

    public Color(int rgb) {
        // The alpha byte is forced to 0xFF, so any alpha passed in is lost: 0x12345678 is stored
        // as 0xFF345678.
        this.value = 0xFF000000 | rgb;
    }

    public int getRGB() {
        return value;
    }

    public int getRed() {
        // For 0xFF345678 this shift and mask gives red 0x34, green 0x56 and blue 0x78.
        return (value >> 16) & 0xFF;
    }

    public int getGreen() {
        return (value >> 8) & 0xFF;
    }

    public int getBlue() {
        return value & 0xFF;
    }
}
