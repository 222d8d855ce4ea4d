/*
 * Serial data-bit setting from 5 to 8. getValue gives the count, and toString gives a Chinese
 * label such as 8个数据位.
 */
package com.sankuai.peripheral.manage.constant;

/**
 *  Description : 串口参数 数据位
 */
public enum DataBits {
    _5(5),
    _6(6),
    _7(7),
    _8(8);

    private final int value;

    DataBits(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + "个数据位";
    }
}
