/*
 * Centerm print channel that hands connection and status queries to CentermMobileService. Its
 * asynchronous transmit methods, release and hardware-info query do no work of their own.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;

/**
 * Centerm打印通道，连接与状态查询交由CentermMobileService处理
 */
public class CentermChannel extends AbstractAsyncChannel {
    /**
     * Package-private, so only code in this package can construct the channel.
     */
    CentermChannel() {
    }

    @Override
    public void transmitAsync(byte[] bytes, int i, int i1, AsyncTransmitter.OnJobStatusListener onJobStatusListener) {
        return;
    }

    @Override
    public void release() {
        //无操作
    }


    @Override
    public synchronized void connect(final Channel.OnConnectListener listener) {
       // The boolean from initPrinter is forwarded unchanged as the connect result. The listener
       // is called inside the callback without a check, so it must not be null.
       CentermMobileService.initPrinter(new CentermMobileService.OnInitPrinterListener() {
           @Override
           public void onInitResult(boolean initResult) {
               listener.onConnect(initResult);
           }
       });
    }



    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // Callers receive null and must treat the hardware info as unavailable.
        return null;
    }

    @Override
    public DriverStatus monitor() {
        // Each poll reads the status from the service; the channel keeps no status of its own.
        return CentermMobileService.getDriverStatus();
    }

    @Override
    public void transmitOpenBoxAsync(byte[] bytes, AsyncTransmitter.OnJobStatusListener jobStatusListener) {
    }
}
