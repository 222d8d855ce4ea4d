package com.meituan.pos.holygrail.sdk.printer;

/**
 * 字库
 */
public class FontType {
    /** 小字体 */
    public static final int smallFont = 0x01;
    /** 大字体 */
    public static final int largeFont = 0x02;
}
