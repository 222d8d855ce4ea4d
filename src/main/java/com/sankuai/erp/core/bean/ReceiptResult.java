/*
 * Accumulates size figures for a print operation. The add methods grow running totals that start
 * at zero, and the setters replace them. For example, calling addBitmapHeight(120) twice gives
 * 240, and a later setBitmapHeight(0) resets it.
 */
package com.sankuai.erp.core.bean;

/**
 * 打印操作的结果数据
 */
public class ReceiptResult {
    /**
     * 打印数据长度
     */
    private int dataSize;

    /**
     * 文本行数
     */
    private int textLines;

    /**
     * bitmap高度
     */
    private int bitmapHeight;

    /**
     * bitmap占用的字节数
     */
    private int bitmapSize;

    /**
     * Uses plain int addition, so a total past Integer.MAX_VALUE wraps to a negative value without
     * an error. A negative argument lowers the total.
     */
    public void addBitmapHeight(int height) {
        this.bitmapHeight = this.bitmapHeight + height;
    }

    public void addBitmapSize(int bitmapSize) {
        this.bitmapSize = this.bitmapSize + bitmapSize;
    }

    public void addDataSize(int dataSize) {
        this.dataSize = this.dataSize + dataSize;
    }

    public void addTextLines(int textLines) {
        this.textLines = this.textLines + textLines;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public int getBitmapSize() {
        return bitmapSize;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getTextLines() {
        return textLines;
    }

    /**
     * Overwrites the running total and discards anything added before.
     */
    public void setBitmapHeight(int bitmapHeight) {
        this.bitmapHeight = bitmapHeight;
    }

    public void setBitmapSize(int bitmapSize) {
        this.bitmapSize = bitmapSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void setTextLines(int textLines) {
        this.textLines = textLines;
    }

    @Override
    public String toString() {
        return "ReceiptResult{" +
                "dataSize=" + dataSize +
                ", textLines=" + textLines +
                ", bitmapHeight=" + bitmapHeight +
                ", bitmapSize=" + bitmapSize +
                '}';
    }
}
