/*
 * Async channel that hands bytes to MTHardwareSdkService, either split into fixed-size chunks with
 * a pause after each or as one whole buffer. Connect, monitor and hardware queries go straight to
 * that same service.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.utils.CommonUtils;

import java.util.Arrays;

public class MTServiceChannel extends AbstractAsyncChannel {
    /**
     * The channel keeps no fields, so there is nothing to free here.
     */
    @Override
    public void release() {

    }

    /**
     * 按 length 分块发送，每块发送后休眠 delayTime
     */
    @Override
    public void transmitAsync(byte[] bytes, int length, int delayTime, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        // Null or empty input returns without calling the listener.
        if (bytes == null || bytes.length == 0) {
            return;
        }

        int startIndex = 0;
        int endIndex = 0;
        // For 10 bytes with length 4, the chunks [0,4), [4,8) and [8,10) go out as three print
        // calls, each followed by a delayTime sleep. length must be above zero, or endIndex never
        // moves and the loop does not end.
        while (endIndex != bytes.length) {
            endIndex = startIndex + length;
            if (endIndex >= bytes.length) {
                endIndex = bytes.length;
            }

            byte[] subBytes = Arrays.copyOfRange(bytes, startIndex, endIndex);
            // The same listener is passed for every chunk.
            MTHardwareSdkService.print(subBytes, listener);

            CommonUtils.quietSleep(delayTime);
            startIndex = endIndex;
        }

    }

    @Override
    public void transmitOpenBoxAsync(byte[] bytes, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return;
        }

        MTHardwareSdkService.print(bytes, listener);

    }

    @Override
    public void connect(Channel.OnConnectListener listener) {
        listener.onConnect(MTHardwareSdkService.isPrinterConnected());
    }

    @Override
    public DriverStatus monitor() {
        return MTHardwareSdkService.getPrinterStatus();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return MTHardwareSdkService.getHardWareInfo();
    }
}
