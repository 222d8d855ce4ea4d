/*
 * Value built only through create; toString joins the two numbers with an x, so create(640, 480)
 * prints 640x480.
 */
package com.sankuai.saas.foundation.scancode.util;

/**
 * An immutable width and height in pixels.
 */
public final class Size {

    public final int width;

    public final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size create(int width, int height) {
        return new Size(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
