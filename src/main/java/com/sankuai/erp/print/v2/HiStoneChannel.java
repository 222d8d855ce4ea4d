/*
 * Asynchronous channel that passes raw command bytes to HiStoneService. Connecting runs the
 * service's printer initialisation and reports a connection from its callback. Transmission splits
 * the data into chunks that go to HiStoneService.print in order, each with the same listener.
 * Monitoring always reports OK, hardware info is null, and release does nothing.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter.OnJobStatusListener;
import com.sankuai.erp.core.driver.Channel;

import java.util.Arrays;

public class HiStoneChannel extends AbstractAsyncChannel {
    private static final String tag = "HiStoneChannel";

    @Override
    public void connect(final Channel.OnConnectListener onConnectListener) {
        HiStoneService.initPrinter(new HiStoneService.OnInitPrinterListener() {
            @Override
            public void onInitResult(boolean success) {
                onConnectListener.onConnect(true);
            }
        });
    }

    @Override
    public void transmitOpenBoxAsync(byte[] bytes, OnJobStatusListener listener) {
        // A null or empty payload returns without calling the listener.
        if (null == bytes || bytes.length == 0) {
            return;
        }
        HiStoneService.print(bytes, listener);
    }

    @Override
    public void transmitAsync(byte[] bytes, int chunkSize, int interval, OnJobStatusListener listener) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        int start = 0;
        int pointer = 0;
        // chunkSize must be positive for the loop to advance. For example, 10 bytes with chunkSize
        // 4 send [0,4), then [4,8), then [8,10).
        while (pointer != bytes.length) {
            pointer = start + chunkSize;
            if (pointer >= bytes.length) {
                pointer = bytes.length;
            }
            byte[] sendArr = Arrays.copyOfRange(bytes, start, pointer);
            HiStoneService.print(sendArr, listener);
            start = pointer;
        }
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }

    @Override
    public DriverStatus monitor() {
        return DriverStatus.OK;
    }

    @Override
    public void release() {

    }

    HiStoneChannel() {

    }
}
