/*
 * Passes printing and connection through to SedService. Null or empty data returns without
 * printing and without calling the job status listener. monitor() always reports OK, because live
 * status reaches the driver through SedService listeners instead. release does nothing, and no
 * hardware info is available.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;

/**
 * 实现逻辑详见 {@link SedService}
 */
public class SedChannel extends AbstractAsyncChannel {

    @Override
    public void transmitAsync(byte[] data, int offset, int length, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }

        SedService.print(data, listener);
    }

    @Override
    public DriverStatus monitor() {
        return DriverStatus.OK;
    }

    @Override
    public void transmitOpenBoxAsync(byte[] data, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        if (data == null || data.length == 0) {
            return;
        }

        SedService.print(data, listener);
    }

    @Override
    public void connect(final Channel.OnConnectListener listener) {
        SedService.initPrinter(new SedService.OnInitPrinterListener() {
            @Override
            public void onInit(boolean connected) {
                // listener is dereferenced without a null check, so callers must pass one.
                listener.onConnect(connected);
            }
        });
    }

    @Override
    public void release() {

    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }
}
