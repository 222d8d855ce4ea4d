/*
 * Wires a network printer driver for the TSPL instruction set. It supplies a TSPL channel built
 * from the connection parameters and config wrapper. It also supplies a TSPL transmitter that
 * receives the shared records, job builder, channel and instruction set, with this driver as the
 * notifier.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 网络打印机驱动基类(TSPL指令集)
 *
 */
public class TsplNetworkDriverV2 extends NetworkDriverV2 {

    private static final Logger logger = LoggerFactory.getLogger("TsplNetworkDriver");

    @Override
    protected NetworkChannelV2 createChannel() {
        return new TsplNetworkChannelV2(puid, parameter.getConnectionParameter(), configWrapper);
    }

    @Override
    protected PreventThrowTransmitter<CommonJobBuilder, NetworkChannelV2> createTransmitter() {
        // This driver is passed in the notifier slot, so job and driver status changes raised by
        // the transmitter come back through this driver.
        return new TsplNetworkTransmitterV2(puid, records, parameter, jobBuilder,
                channel, params.getInstructionSet(), this, configWrapper, controller);
    }

    /**
     * TSPL 指令集
     */
    public TsplNetworkDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        super(puid, params, parameter);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

}
