/*
 * Maps each alignment to its lowercase string form and back again.
 */
package com.sankuai.erp.core.bean;

/**
 * 元素对齐方式
 */
public enum Align {
    LEFT("left"),
    CENTER("center"),
    RIGHT("right");

    private final String align;

    Align(String align) {
        this.align = align;
    }

    public String getAlign() {
        return align;
    }

    /**
     * Unrecognised or missing values fall back to LEFT.
     */
    public static Align fromAlign(String align) {
        // Compares with equals on each constant's string, so a null input or a different case such
        // as "Center" matches nothing and falls through to LEFT.
        for (Align value : values()) {
            if (value.align.equals(align)) {
                return value;
            }
        }
        return LEFT;
    }
}
