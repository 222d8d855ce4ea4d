/*
 * Holds the on-screen receipt geometry (receipt width, height, image width) and the font sizes for
 * font A, font B and Chinese text. For each font it also stores how many characters fit across the
 * receipt. The main constructor derives those counts once, from a FontWidthParameter. The copy
 * constructor duplicates an existing config. The setters overwrite single fields without
 * recomputing anything derived from them.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 屏幕小票的相关配置对象
 */
@KeepThis
public class PrintReceiptConfig {
    /**
     * 小票的宽度（点阵）
     */
    private int receiptWidth;

    /**
     * 小票的高度（点阵）
     */
    private int receiptHeight;

    /**
     * 打印图片的宽度
     */
    private int imageWidth;

    /**
     * 打印时A字体的字号
     */
    private int fontASize;

    /**
     * 打印时B字体的字号
     */
    private int fontBSize;

    /**
     * 汉字的字号
     */
    private int chineseSize;

    /**
     * ESC打印时打印机A字体的宽度占屏幕小票宽度的倍数
     */
    private int fontAWidth;

    /**
     * ESC打印时打印机B字体的宽度占屏幕小票宽度的倍数
     */
    private int fontBWidth;

    /**
     * ESC打印时打印机汉字宽度占屏幕小票宽度的倍数
     */
    private int chineseWidth;

    /**
     * 构造一个PrintReceiptConfig对象
     *
     * @param receiptWidth 小票宽度
     * @param imageWidth   图片宽度
     * @param parameter    文本的字号
     */
    public PrintReceiptConfig(int receiptWidth, int receiptHeight, int imageWidth, FontWidthParameter parameter) {
        this.receiptWidth = receiptWidth;
        this.receiptHeight = receiptHeight;
        this.imageWidth = imageWidth;

        // With a null parameter, all six font fields stay 0 and only the three geometry values are
        // set.
        if (parameter != null) {
            this.fontASize = parameter.getFontA();
            this.fontBSize = parameter.getFontB();
            this.chineseSize = parameter.getChinese();

            // Integer division that truncates: a receiptWidth of 576 with a font A value of 12
            // gives 48, while a font A value of 13 gives 44. Each font value must be non-zero,
            // because integer division by zero throws ArithmeticException.
            this.fontAWidth = receiptWidth / parameter.getFontA();
            this.fontBWidth = receiptWidth / parameter.getFontB();
            this.chineseWidth = receiptWidth / parameter.getChinese();
        }
    }

    /**
     * Copy构造函数
     */
    public PrintReceiptConfig(PrintReceiptConfig printParams) {
        // Copies all nine int fields one by one, so later setter calls on the copy leave the
        // source unchanged. A null argument throws NullPointerException on the first field access.
        this.receiptWidth = printParams.receiptWidth;
        this.receiptHeight = printParams.receiptHeight;
        this.imageWidth = printParams.imageWidth;

        this.fontASize = printParams.fontASize;
        this.fontBSize = printParams.fontBSize;
        this.chineseSize = printParams.chineseSize;

        this.fontAWidth = printParams.fontAWidth;
        this.fontBWidth = printParams.fontBWidth;
        this.chineseWidth = printParams.chineseWidth;
    }

    public int getChineseSize() {
        return chineseSize;
    }

    public int getChineseWidth() {
        return chineseWidth;
    }

    public int getFontASize() {
        return fontASize;
    }

    public int getFontAWidth() {
        return fontAWidth;
    }

    public int getFontBSize() {
        return fontBSize;
    }

    public int getFontBWidth() {
        return fontBWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getReceiptHeight() {
        return receiptHeight;
    }

    public int getReceiptWidth() {
        return receiptWidth;
    }

    public void setChineseSize(int chineseSize) {
        this.chineseSize = chineseSize;
    }

    /**
     * Overwrites the stored width count directly. It is not recomputed from receiptWidth and
     * chineseSize.
     */
    public void setChineseWidth(int chineseWidth) {
        this.chineseWidth = chineseWidth;
    }

    public void setFontASize(int fontASize) {
        this.fontASize = fontASize;
    }

    public void setFontAWidth(int fontAWidth) {
        this.fontAWidth = fontAWidth;
    }

    public void setFontBSize(int fontBSize) {
        this.fontBSize = fontBSize;
    }

    public void setFontBWidth(int fontBWidth) {
        this.fontBWidth = fontBWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setReceiptHeight(int receiptHeight) {
        this.receiptHeight = receiptHeight;
    }

    /**
     * Changing receiptWidth here does not update fontAWidth, fontBWidth or chineseWidth. Those
     * keep the values derived in the constructor unless their own setters are called.
     */
    public void setReceiptWidth(int receiptWidth) {
        this.receiptWidth = receiptWidth;
    }

}
