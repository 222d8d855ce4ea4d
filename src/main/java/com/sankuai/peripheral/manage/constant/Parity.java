/*
 * Serial parity settings, numbered 0 to 4, with toString returning the Chinese label.
 */
package com.sankuai.peripheral.manage.constant;

/**
 * Description : 串口的参数 校验位
 */
public enum Parity {
    NONE(0, "无校验"),
    ODD(1, "奇校验"),
    EVEN(2, "偶校验"),
    MARK(3, "1校验"),
    SPACE(4, "0校验");

    private final int value;
    private final String label;

    Parity(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
