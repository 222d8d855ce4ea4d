/*
 * Defines the integer values a scanner can use to choose code kinds: all kinds, QR only, barcode
 * only, or one kind preferred. The annotation is kept in source only.
 */
package com.sankuai.saas.extension.mrn.view.scannerview;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)

/**
 * 扫码类型
 */
public @interface CodeType {

    /**
     * 默认都使能
     */
    int ALL = 0X0;

    /**
     * 只使能二维码
     */
    int QR = 0X1;

    /**
     * 只使能条形码
     */
    int BAR = 0X2;

    /**
     * 二维码优先
     */
    int QR_FIRST = 0X3;

    /**
     * 条形码优先
     */
    int BAR_FIRST = 0X4;
}
