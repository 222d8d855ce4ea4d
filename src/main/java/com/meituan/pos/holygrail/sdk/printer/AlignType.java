package com.meituan.pos.holygrail.sdk.printer;

/**
 * 打印对齐模式
 */
public class AlignType {

    /**
     * 左对齐
     */
    public static final int left = 0x01;

    /**
     * 居中
     */
    public static final int center = 0x02;

    /**
     * 右对齐
     */
    public static final int right = 0x03;
}
