/*
 * Each model carries its parameter byte, 0x31 or 0x32, read through getEsc.
 */
package com.sankuai.erp.core.bean;

/**
 * ESC 二维码模型（GS ( k 的模型参数）
 */
public enum QrMode {
    MODE_1(0x31),
    MODE_2(0x32);

    private final int esc;

    QrMode(int esc) {
        this.esc = esc;
    }

    public int getEsc() {
        return esc;
    }
}
