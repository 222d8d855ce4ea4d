/*
 * Serial link adding control-line assert, release and query, an available-byte count and line
 * settings.
 */
package com.sankuai.peripheral.manage;

import com.sankuai.peripheral.manage.constant.CtrlLine;

/**
 * Desc: 串口连接
 *
 */
public interface SerialDeviceConnection extends DeviceConnection {


    void assertLine(CtrlLine ctrlLine);


    int getAvailableBytes();


    boolean isLineAsserted(CtrlLine ctrlLine);


    void deassertLine(CtrlLine ctrlLine);


    int getBaudRate();


    int getDataBits();

    /**
     * 流控引脚状态：bit0 为 CTS，bit1 为 DSR
     */
    default int getPinStatus() {
        // E.g. CTS asserted and DSR not gives 1; DSR alone gives 2; both give 3.
        return (isLineAsserted(CtrlLine.CTS) ? 1 : 0) | (isLineAsserted(CtrlLine.DSR) ? 2 : 0);
    }
}
