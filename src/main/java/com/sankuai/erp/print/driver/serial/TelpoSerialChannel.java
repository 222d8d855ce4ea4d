/*
 * Drives a printer through the static ThermalPrinter API, so each instance of this channel works
 * on the same single device. Connecting stops, starts and resets the printer, then checks its
 * status. Writes can go out whole or in slices sized and paced by the flow settings found for the
 * puid. The monitor resets the printer, maps its status code to a DriverStatus, and tries to
 * reconnect when the device is not open.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.driver.AbstractChannel;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;
import com.telpo.tps550.api.DeviceAlreadyOpenException;
import com.telpo.tps550.api.DeviceNotOpenException;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.printer.ThermalPrinter;

import java.util.Arrays;

class TelpoSerialChannel extends AbstractChannel {

    private static final Logger logger = LoggerFactory.getLogger(TelpoSerialChannel.class.getSimpleName());

    private final int flowSize;
    private final int flowInterval;

    private final String puid;

    /**
     * Falls back to 512-byte slices with 500 ms pauses when SerialService has no serial for this
     * puid.
     */
    TelpoSerialChannel(String puid) {
        super();
        this.puid = puid;

        SerialDevice.Serial serial = SerialService.findSerialByPuid(puid);
        this.flowSize = null != serial ? serial.getFlowSize() : 512;
        this.flowInterval = null != serial ? serial.getFlowInterval() : 500;
    }

    /**
     * A null listener means no connection attempt is made at all.
     */
    @Override
    public void connect(Channel.OnConnectListener listener) {
        if (null == listener) {
            return;
        }

        listener.onConnect(tryConnect());
    }

    /**
     * A stop always comes first, so a session left open earlier does not block start. If start
     * still reports the device as already open, it stops and starts again. That path returns true
     * after reset without checking the status. Any other Telpo failure returns false.
     */
    private boolean tryConnect() {
        try {
            ThermalPrinter.stop();
            ThermalPrinter.start();
            ThermalPrinter.reset();
            int ret = ThermalPrinter.checkStatus();
            return SerialStatusEnum.OK.code == ret;
        } catch (DeviceAlreadyOpenException e) {
            logger.exception("onConnect() DeviceAlreadyOpenException", e);
            ThermalPrinter.stop();

            try {
                ThermalPrinter.start();
                ThermalPrinter.reset();
                return true;
            } catch (TelpoException e1) {
                logger.exception("re-onConnect() TelpoException ", e1);
                ThermalPrinter.stop();
                return false;
            }
        } catch (TelpoException e) {
            logger.exception("onConnect() TelpoException", e);
            return false;
        }
    }

    /**
     * Lets a transmitter fail fast before building a job; a reset failure is thrown to the caller.
     */
    void checkConnection() throws Exception {
        ThermalPrinter.reset();
    }

    /**
     * Slice size and pause come from flowSize and flowInterval; the last two arguments are not
     * read. For 1200 bytes and flowSize 512, it writes 512, 512 and 176 bytes and pauses after
     * every slice, the last one included. An interrupt during a pause is logged and the loop goes
     * on.
     */
    void transmitChunked(byte[] bytes, int wholeLength, int chunkSize) throws Exception {
        if (null == bytes || 0 == bytes.length) {
            return;
        }

        int byteSize = bytes.length;
        int transmittedLength = 0;
        while (byteSize > 0) {
            int shouldTransmitSize = Math.min(byteSize, flowSize);
            byte[] transmittedBytes = Arrays.copyOfRange(
                bytes,
                transmittedLength,
                transmittedLength + shouldTransmitSize
            );
            ThermalPrinter.write(transmittedBytes, shouldTransmitSize);
            byteSize -= shouldTransmitSize;
            transmittedLength += shouldTransmitSize;

            try {
                Thread.sleep((long) flowInterval);
            } catch (InterruptedException e) {
                logger.exception("onTransmit() InterruptedException", e);
            }
        }
    }

    void transmit(byte[] bytes) throws Exception {
        if (null == bytes || 0 == bytes.length) {
            return;
        }

        ThermalPrinter.write(bytes, bytes.length);
    }

    /**
     * Starts from DISCONNECT, so any failure reports disconnected. When the device is not open, it
     * attempts a reconnect, but this call still returns DISCONNECT; only the next poll can see the
     * new state.
     */
    @Override
    public DriverStatus monitor() {
        int ret;
        DriverStatus driverStatus = DriverStatus.DISCONNECT;
        try {
            ThermalPrinter.reset();
            ret = ThermalPrinter.checkStatus();
            driverStatus = SerialStatusEnum.toDriverStatus(ret);
        } catch (DeviceNotOpenException e) {
            logger.exception("onMonitor() DeviceNotOpenException", e);
            tryConnect();
        } catch (TelpoException e2) {
            logger.exception("onMonitor() TelpoException", e2);
        }
        return driverStatus;
    }

    @Override
    public void release() {
        ThermalPrinter.stop();
    }

    @Override
    public DriverHardWareInfo queryDriverHardWareInfo() {
        // not implemented
        return null;
    }
}
