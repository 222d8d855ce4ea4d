/*
 * Stores the top-left corner and the size as final ints with no checks, so a negative width or
 * height is kept as given. toString lists all four.
 */
package com.sankuai.erp.core.bean;

/**
 * 矩形区域：左上角坐标与宽高
 */
public class Rect {
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Rect{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
