package com.sankuai.erp.core.bean;

/**
 * 矩形区域（左、上、右、下）
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public String toString() {
        return "Rect{" + left + ", " + top + ", " + right + ", " + bottom + "}";
    }
}
