/*
 * Builds the Bluetooth driver from shared parts. Each factory method creates one component from
 * the puid, params, parameters and records held by the base class: the job builder, the
 * BluetoothChannelV2 channel, the PreventThrowTransmitter and the BluetoothChannelMonitor. The
 * base class decides when these factories run. ReconnectConnectListener starts the monitor created
 * here again after each reconnect attempt.
 */
package com.sankuai.erp.print.driver.bluetoothV2;

import com.sankuai.erp.core.AbstractDriverV2;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 蓝牙驱动，支持设备断开后重连
 */
public class BluetoothDriverV2 extends AbstractDriverV2<CommonJobBuilder, BluetoothChannelV2,
        PreventThrowTransmitter, Monitor> {

    /**
     * One static logger shared by the driver and every class in this package, which all log
     * through BluetoothDriverV2.logger.
     */
    static final Logger logger = LoggerFactory.getLogger("BluetoothDriver2");

    public BluetoothDriverV2(final String puid, final DriverParams params, final DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    protected CommonJobBuilder createJobBuilder() {
        return new CommonJobBuilder(records, ProcessorHandler.buildSimpleProcessor(params.getInstructionSet()));
    }

    @Override
    protected BluetoothChannelV2 createChannel() {
        return new BluetoothChannelV2(puid, parameter.getConnectionParameter(), configWrapper,
                params.getInstructionSet());
    }

    @Override
    protected PreventThrowTransmitter<CommonJobBuilder, BluetoothChannelV2> createTransmitter() {
        // Receives the jobBuilder and channel fields as they stand, so createJobBuilder and
        // createChannel must already have filled them.
        return new PreventThrowTransmitter<>(puid, records, parameter, jobBuilder, channel,
                params.getInstructionSet(), this, configWrapper, controller);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor createMonitor() {
        return new BluetoothChannelMonitor(this);
    }
}
