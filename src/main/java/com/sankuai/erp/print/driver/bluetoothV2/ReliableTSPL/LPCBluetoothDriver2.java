/*
 * Binds the LPC Bluetooth pieces into AbstractDriverV2 through its factory methods. These are a
 * CommonJobBuilder with a simple processor for the configured instruction set, an
 * LPCBluetoothChannel, an LPCBluetoothTransmitter given the channel, job builder and controller,
 * and an LPCBluetoothMonitor. The monitor's constructor reads driver.transmitter, so the base
 * class must create the transmitter before calling createMonitor. The channel must likewise exist
 * before the transmitter.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class LPCBluetoothDriver2 extends AbstractDriverV2<CommonJobBuilder, LPCBluetoothChannel
        , LPCBluetoothTransmitter, Monitor> {

    /**
     * Package-visible so the monitor and listener classes log under this driver's logger.
     */
    static final Logger LOGGER = LoggerFactory.getLogger("LPCBluetoothDriver2");

    @Override
    protected LPCBluetoothTransmitter<CommonJobBuilder, LPCBluetoothChannel> createTransmitter() {
        return new LPCBluetoothTransmitter<>(puid, records, parameter, jobBuilder, channel
                , params.getInstructionSet(), this, configWrapper, controller);
    }

    public LPCBluetoothDriver2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        return new CommonJobBuilder(records, ProcessorHandler.buildSimpleProcessor(params.getInstructionSet()));
    }

    @Override
    protected LPCBluetoothChannel createChannel() {
        return new LPCBluetoothChannel(puid, parameter.getConnectionParameter(), configWrapper, params.getInstructionSet());
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    protected Monitor createMonitor() {
        return new LPCBluetoothMonitor(this);
    }

}
