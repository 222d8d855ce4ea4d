/*
 * Serial stop-bit settings whose value is chosen per OS at class load. toString appends a Chinese
 * unit to the label.
 */
package com.sankuai.peripheral.manage.constant;

import com.sankuai.peripheral.util.Os;

/**
 * Description : 串口的参数 停止位
 */
public enum StopBits {
    _1(1,0,"1"),
    /**
     * For 1.5 stop bits the value is 3 off Windows and 1 on Windows, so values do not follow the
     * labels.
     */
    _15(3,1,"1.5"),
    _2(2,2,"2");

    private final int value;
    private final String label;

    StopBits(int valueForNix, int valueForWin, String label) {
        value = Os.isWindows() ? valueForWin : valueForNix;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label + "个停止位";
    }
}
