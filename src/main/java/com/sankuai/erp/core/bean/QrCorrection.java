/*
 * Each level carries its parameter byte, from 0x30 for L to 0x33 for H, read through getEsc.
 */
package com.sankuai.erp.core.bean;

/**
 * 二维码纠错等级（GS ( k 的纠错参数）
 */
public enum QrCorrection {
    L(0x30),
    M(0x31),
    Q(0x32),
    H(0x33);

    private final int esc;

    QrCorrection(int esc) {
        this.esc = esc;
    }

    public int getEsc() {
        return esc;
    }
}
