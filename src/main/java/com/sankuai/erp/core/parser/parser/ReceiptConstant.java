/*
 * Shared constants for the receipt parser package: tag-name strings and default numeric values for
 * label printing.
 */
package com.sankuai.erp.core.parser.parser;

public class ReceiptConstant {


    public static final String TAG_DIV = "div";
    public static final String TAG_TR = "tr";

    public static final String TAG_SPAN = "span";
    public static final String TAG_LINE = "line";
    public static final String TAG_BR = "br";
    public static final String TAG_LOGO = "logo";

    public static final String TAG_PADDED = "padded";
    public static final String TAG_QR = "qr";
    public static final String TAG_HEX = "hex";
    public static final String TAG_IMG = "img";
    public static final String TAG_TD = "td";
    public static final String TAG_BARCODE = "barcode";
    public static final String TAG_RECT = "rect";
    public static final String TAG_TEXT = "text";
    public static final String TAG_FLEX_LAYOUT = "flex-layout";
    public static final String TAG_FLEX_ITEM = "flex-item";

    /**
     * 标签机默认打印比例
     */
    public static final float DEFAULT_SCALE = 1.0f;

    /**
     * 标签机默认打印dpi
     */
    public static final float DEFAULT_DPI = 203.0f;


    /**
     * Default line width used when none is given.
     */
    public static final int DEFAULT_LINE_WIDTH = 2;


    /**
     * Half of DEFAULT_SCALE.
     */
    public static final float HALF_SCALE = 0.5f;

    public static final int MAX_VALUE = Integer.MAX_VALUE;

    /**
     * In 0xRRGGBB form, all three channels are 255.
     */
    public static final int WHITE_COLOR = 0xffffff;

    public static final int ZERO_VALUE = 0;
}
