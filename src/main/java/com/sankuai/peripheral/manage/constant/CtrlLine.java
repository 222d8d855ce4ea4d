/*
 * Names the serial port control and status lines; it carries no extra data.
 */
package com.sankuai.peripheral.manage.constant;

public enum CtrlLine {
    DTR, DSR, RTS, CTS, RI, CD
}
