package com.sankuai.saas.foundation.scancode.util;

/**
 * A rectangle given by its top-left corner and its size, in pixels.
 */
public final class OffsetRect {

    public final int left;

    public final int top;

    public final int width;

    public final int height;

    public OffsetRect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "(" + left + ", " + top + ", " + width + "x" + height + ")";
    }
}
