/*
 * Plain constants with no values of their own.
 */
package com.sankuai.erp.core.bean;

/**
 * 字体大小的设定方式：默认、按倍数缩放、按字号
 */
public enum FontType {
    DEFAULT,
    SCALE,
    SIZE
}
