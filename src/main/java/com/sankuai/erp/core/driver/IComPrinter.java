/*
 * Contract for a serial-port printer that takes its serial device parameters.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.SerialDeviceParams;

public interface IComPrinter {
    /**
     * @param deviceParams 串口打印机参数
     */
    void configure(SerialDeviceParams deviceParams);
}
