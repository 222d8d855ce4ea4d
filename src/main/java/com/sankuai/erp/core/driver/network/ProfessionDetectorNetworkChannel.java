/*
 * Detector channel for profession network printers: connect always reports connected,
 * parseDriverStatus decodes a 4-byte status reply into a DriverStatus, and monitor refuses to
 * poll.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.Channel;

public class ProfessionDetectorNetworkChannel extends DetectorNetworkChannel {

    private static final int readBufferSize = 32;
    private static final int waitTimeout = 12;
    private static final int maxPacketSize = 128;
    private static final int retryCount = 8;


    @Override
    public synchronized void connect(Channel.OnConnectListener listener) {
        if (listener == null) {
            return;
        }

        // 判断驱动的isConnect,不通过Socket的连接状态判断
        listener.onConnect(true);
    }

    /**
     * data[0] bit3: 断开, data[0] bit5: 开盖,
     * data[2] bit2/bit3: 缺纸, data[1] bit7: 切刀错误
     */
    @Override
    protected DriverStatus parseDriverStatus(byte[] data) {
        // Any reply other than exactly 4 bytes, null included, means DISCONNECT. The checks below
        // run in priority order: open cover, then paper out, then cutter error, and each overrides
        // the OK or DISCONNECT taken from data[0] bit 3. Example: data[0] = 0x28 has bits 3 and 5
        // set, so it starts as DISCONNECT and ends as OPEN_BOX.
        if (data != null && 4 == data.length) {
            DriverStatus driverStatus = ((data[0] & (1 << 3)) == 0) ?
                    DriverStatus.OK : DriverStatus.DISCONNECT;
            if ((data[0] & (1 << 5)) > 0) {
                driverStatus = DriverStatus.OPEN_BOX;
            } else if ((data[2] & (3 << 2)) == (3 << 2)) {
                driverStatus = DriverStatus.MISS_PAPER;
            } else if ((data[1] & (1 << 7)) > 0) {
                driverStatus = DriverStatus.CUT_ERROR;
            }
            return driverStatus;
        } else {
            return DriverStatus.DISCONNECT;
        }
    }

    @Override
    public DriverStatus monitor() {
        // 不支持
        throw new UnsupportedOperationException();
    }

    public ProfessionDetectorNetworkChannel(String puid, ConnectionParameter connectionParameter) {
        super(puid, connectionParameter);
    }
}
