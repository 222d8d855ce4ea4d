/*
 * Serial-port operations added to Channel: plain and chunked flow-controlled sends, a send that
 * returns a fixed-length reply, port parameters, draining unread input, status queries and opening
 * the port.
 */
package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.SerialDeviceParams;
import com.sankuai.erp.core.driver.Channel;

/**
 * com的连接
 */
public interface ICommChannel extends Channel {


    byte[] transmitWithResult2(byte[] data, int retLen, int timeout);

    void transmit2(byte[] data, int maxTimeout) throws TransmitterException;

    void setDeviceParams(SerialDeviceParams serialDeviceParams);

    void discardReadData() throws Exception;


    DriverStatus queryDriverStatus2();

    void transmitWithFlowControl2(byte[] data, int sendBufferSize, int maxTimeout) throws TransmitterException;

    void ensureOpen();

    boolean isOpen();
}
