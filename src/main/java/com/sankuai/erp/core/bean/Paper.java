/*
 * Both sizes are fixed after construction. The one-argument constructor sets height to 0, which
 * marks continuous paper; toString prints both numbers.
 */
package com.sankuai.erp.core.bean;

/**
 * 纸张规格（毫米），连续纸只有宽度
 */
public class Paper {
    private int width;
    private int height;

    public Paper(int width) {
        this(width, 0);
    }

    public Paper(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Paper{width=" + width + ", height=" + height + "}";
    }
}
