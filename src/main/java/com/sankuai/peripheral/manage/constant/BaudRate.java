/*
 * Lists the supported serial baud rates, each carrying its bits-per-second number through
 * getValue.
 */
package com.sankuai.peripheral.manage.constant;

/**
 *  Description : 串口参数 波特率
 */
public enum BaudRate {
    _2400(2400),
    _4800(4800),
    _9600(9600),
    _19200(19200),
    _38400(38400),
    _57600(57600),
    _115200(115200);

    private final int value;

    BaudRate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives the number followed by the label for baud rate, e.g. 9600 for _9600.
        return value + "波特率";
    }
}
