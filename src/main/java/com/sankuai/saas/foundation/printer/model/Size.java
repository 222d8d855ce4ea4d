package com.sankuai.saas.foundation.printer.model;

/**
 * A print page size, width and height as the caller gives them.
 */
public final class Size {

    private final int width;

    private final int height;

    private Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Size create(int width, int height) {
        return new Size(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
