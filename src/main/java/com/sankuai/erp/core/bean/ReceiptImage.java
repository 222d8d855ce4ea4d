/*
 * Describes one image-type print element as public mutable fields that callers fill directly. The
 * fields cover pictures (url, mapping id, bitmap, size, grey type and threshold), barcodes (narrow
 * and wide bar widths, font size and text flag), two-dimensional codes (module width and maximum
 * width) and lines (style and border width). Alignment, margins and colour apply to all of these.
 * The copy constructor lets a caller clone an element and change the clone.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 描述：打印图片命令模型
 */
@KeepThis
public class ReceiptImage {

    /**
     * 图片边界空余宽度（单位px）
     */
    public int margin;

    /**
     * 图片url地址
     */
    public String url;

    /**
     * 图片url到bitmap信息的映射id
     */
    public String mappingId;

    /**
     * 图像宽度
     */
    public int imageWidth;

    /**
     * 图像高度
     */
    public int imageHeight;


    /**
     * 码图边界空余宽度（单位px）
     */
    public int codeMargin;


    /**
     * 扫描码窄细单位宽度（单位px）
     */
    public int barcodeNarrowWidth;

    /**
     * 扫描码宽粗单位宽度（单位px）
     */
    public int barcodeWideWidth;

    /**
     * 扫描码中文本字体大小
     */
    public int barcodeFontSize;

    /**
     * 对齐模式，取值：left、center、right
     */
    public Align align;

    /**
     * 图片bitmap原始资源
     */
    public IBitmap bitmap;

    public GrayType grayType;

    /**
     * 黑白分界灰度值
     */
    public int threshold;

    /**
     * 图片是否显示彩色.与bitmap联合使用
     */
    public boolean color;

    /**
     * 是否打印扫描码文本
     */
    public boolean displayBarcodeContent;

    /**
     * 线条风格
     */
    public LineStyle lineStyle;

    /**
     * 线宽（单位px）
     */
    public int borderWidth;

    /**
     * 二维码模块化宽度
     */
    public int moduleWidth;

    /**
     * 二维码最大宽度
     */
    public int maxWidth;

    public String mode;

    /**
     * This is the only field here given an explicit starting value. The others take Java defaults:
     * 0, false or null.
     */
    public boolean fill_receipt = false;

    public int enumColor;

    public ReceiptImage() {

    }

    /**
     * Copies all 22 fields one by one. Reference fields such as bitmap, align and lineStyle are
     * shared, so the copy and the source point to the same bitmap object. A null argument throws
     * NullPointerException. Any newly added field must also be added here, or copies will drop it.
     */
    public ReceiptImage(ReceiptImage receiptImage) {
        url = receiptImage.url;
        imageWidth = receiptImage.imageWidth;
        imageHeight = receiptImage.imageHeight;
        margin = receiptImage.margin;
        codeMargin = receiptImage.codeMargin;
        barcodeNarrowWidth = receiptImage.barcodeNarrowWidth;
        barcodeWideWidth = receiptImage.barcodeWideWidth;
        displayBarcodeContent = receiptImage.displayBarcodeContent;
        align = receiptImage.align;
        barcodeFontSize = receiptImage.barcodeFontSize;
        bitmap = receiptImage.bitmap;
        grayType = receiptImage.grayType;
        threshold = receiptImage.threshold;
        mappingId = receiptImage.mappingId;
        color = receiptImage.color;
        lineStyle = receiptImage.lineStyle;
        borderWidth = receiptImage.borderWidth;
        moduleWidth = receiptImage.moduleWidth;
        maxWidth = receiptImage.maxWidth;
        mode = receiptImage.mode;
        fill_receipt = receiptImage.fill_receipt;
        enumColor = receiptImage.enumColor;
    }

    /**
     * Prints every field except lineStyle, and bitmap appears through its own toString.
     */
    @Override
    public String toString() {
        return "ReceiptImage{" +
                "margin=" + margin +
                ", threshold=" + threshold +
                ", color=" + color +
                ", align=" + align +
                ", grayType=" + grayType +
                ", url='" + url + '\'' +
                ", mappingId='" + mappingId + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", codeMargin=" + codeMargin +
                ", barcodeNarrowWidth=" + barcodeNarrowWidth +
                ", barcodeWideWidth=" + barcodeWideWidth +
                ", barcodeFontSize=" + barcodeFontSize +
                ", displayBarcodeContent=" + displayBarcodeContent +
                ", borderWidth=" + borderWidth +
                ", bitmap=" + bitmap +
                ", moduleWidth=" + moduleWidth +
                ", maxWidth=" + maxWidth +
                ", mode=" + mode +
                ", fill_receipt=" + fill_receipt +
                ", enumColor=" + enumColor +
                '}';
    }
}
