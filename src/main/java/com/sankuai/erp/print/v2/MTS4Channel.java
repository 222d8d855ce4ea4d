/*
 * A channel to the built-in printer that passes connect, status polling, hardware queries and
 * printing to MTS4Service. Null or empty data is never sent, and then the listener is not called.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractAsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.utils.CommonUtils;

import java.util.Arrays;

public class MTS4Channel extends AbstractAsyncChannel {

    @Override
    public void connect(Channel.OnConnectListener listener) {
        MTS4Service.initPrinter();

        // Connection success is reported from a readiness check made right after initPrinter, in
        // the same call.
        listener.onConnect(MTS4Service.isPrinterReady());
    }

    @Override
    public DriverStatus monitor() {
        return MTS4Service.getDriverStatus();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        return MTS4Service.getHardwareInfo();
    }

    @Override
    public void release() {
    }

    @Override
    public void transmitOpenBoxAsync(byte[] data, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        if (null != data && 0 != data.length) {
            MTS4Service.print(data, listener);
        }
    }

    @Override
    public void transmitAsync(byte[] data, int chunkSize, int interval, AsyncTransmitter.OnJobStatusListener listener) throws Exception {
        if (null != data && 0 != data.length) {
            // Splits the data into chunks of chunkSize bytes and sleeps interval after each chunk,
            // the last one included. For example, 10 bytes with chunkSize 4 are sent as [0,4),
            // [4,8) and [8,10). The same listener is passed for every chunk.
            for (int begin = 0, end = 0; end != data.length; ) {
                end = begin + chunkSize;
                if (end >= data.length) {
                    end = data.length;
                }

                MTS4Service.print(Arrays.copyOfRange(data, begin, end), listener);
                CommonUtils.quietSleep(interval);
                begin = end;
            }
        }
    }

}
