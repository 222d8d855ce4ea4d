/*
 * Adapts the async channel interface to the static ACR2Service binding. connect asks the service
 * to bind and reports whether the printer status is OK, transmit calls push byte arrays through
 * printBytes, and status and hardware queries read from the bound printer manager. The channel
 * keeps no state of its own.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;

import java.util.Arrays;

public class ACR2Channel extends AbstractAsyncChannel {

    @Override
    public void transmitAsync(byte[] data, int chunkSize, int length, AsyncTransmitter.OnJobStatusListener listener) {
        if (data == null || data.length == 0) {
            return;
        }
        int start = 0;
        int count;

        // 按 chunkSize 分段发送
        while (start != data.length) {
            // count is the exclusive end of this chunk: 10 bytes with chunkSize 4 send [0,4),
            // [4,8) and [8,10), and the loop stops when start reaches data.length.
            count = Math.min(start + chunkSize, data.length);
            ACR2Service.printBytes(Arrays.copyOfRange(data, start, count), listener);
            start = count;
        }
    }

    @Override
    public void connect(Channel.OnConnectListener listener) {
        ACR2Service.initPrinter2();
        // On a first call no manager is bound yet, so binding only starts here and onConnect
        // receives false until the service connection arrives.
        listener.onConnect(ACR2Service.isPrinterOk());
    }

    @Override
    public void transmitOpenBoxAsync(byte[] data, AsyncTransmitter.OnJobStatusListener listener) {
        if (data == null || data.length == 0) {
            return;
        }
        ACR2Service.printBytes(data, listener);
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return ACR2Service.getHardwareInfo2();
    }

    @Override
    public void release() {
    }

    @Override
    public DriverStatus monitor() {
        return ACR2Service.getDriverStatus2();
    }

}
