/*
 * An immutable pairing of a string with its x position; both are set only in the constructor.
 */
package com.sankuai.erp.core.bean;

/**
 * 一段文本及其起始横坐标
 */
public class TextBlock {
    private final String content;
    private final int x;

    public TextBlock(String content, int x) {
        this.content = content;
        this.x = x;
    }

    public String getContent() {
        return content;
    }

    public int getX() {
        return x;
    }
}
