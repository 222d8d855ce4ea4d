/*
 * Exposes the static VellerelService as an asynchronous Channel, so the driver framework can send
 * bytes, connect and poll status. Regular jobs are split into chunkSize pieces and each piece is
 * passed to VellerelService.print with the same listener, while open-box data goes in one piece.
 * Connection and status polling both go to VellerelService, and the channel itself holds no state.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;

import java.util.Arrays;

/**
 * Vellerel 通道
 */
public class VellerelChannel extends AbstractAsyncChannel {

    private static final String TAG = "VellerelChannel";

    VellerelChannel() {
    }

    @Override
    public void transmitAsync(byte[] data, int chunkSize, int sendDelay, AsyncTransmitter.OnJobStatusListener listener) {
        // Null or empty data returns without calling the listener, so no status is reported for
        // it.
        if (data == null || data.length == 0) {
            return;
        }

        // For example, 10 bytes with chunkSize 4 give the packets [0,4), [4,8) and [8,10).
        // chunkSize must be positive, because with 0 end never reaches data.length.
        int start = 0, end = 0;
        while (end != data.length) {
            end += chunkSize;
            // This clamp lets the last packet be short and stops the loop exactly when end equals
            // data.length.
            if (end >= data.length) {
                end = data.length;
            }
            byte[] packet = Arrays.copyOfRange(data, start, end);
            VellerelService.print(packet, listener);
            start = end;
        }
    }

    @Override
    public void transmitOpenBoxAsync(byte[] data, AsyncTransmitter.OnJobStatusListener listener) {
        if (data == null || data.length == 0) {
            return;
        }
        VellerelService.print(data, listener);
    }

    @Override
    public synchronized void connect(Channel.OnConnectListener l) {
        // The result reports VellerelService.isReady() after the printer bind is ensured.
        VellerelService.ensurePrinterBound();
        l.onConnect(VellerelService.isReady());
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public DriverStatus monitor() {
        // The status comes straight from VellerelService on each poll, with nothing cached here.
        return VellerelService.getDriverStatus();
    }

}
