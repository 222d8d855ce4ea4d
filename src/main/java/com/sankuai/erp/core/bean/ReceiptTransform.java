/*
 * Both scale factors default to 1.0, so an instance made with no arguments scales neither axis.
 * The fields are public and can change after construction.
 */
package com.sankuai.erp.core.bean;

/**
 * 小票渲染的缩放比例
 */
public class ReceiptTransform {
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public ReceiptTransform() {
    }

    public ReceiptTransform(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
