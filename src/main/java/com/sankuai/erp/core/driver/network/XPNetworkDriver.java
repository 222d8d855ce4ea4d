/*
 * Creates the driver for the printer brand named in the class comment. It pairs a plain
 * DetectorNetworkChannel, with no hardware-info override, with the brand-specific
 * XPNetworkTransmitter that polls status bytes after printing.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 芯烨打印机
 */
public class XPNetworkDriver extends NetworkDriver {
    private static final Logger logger = LoggerFactory.getLogger("XPNetworkDriver");

    public XPNetworkDriver(String puid, DriverParams driverParams, DriverParameter parameter,
                           DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, driverParams, parameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        return new DetectorNetworkChannel(mPuid, mConnectionParameter);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Transmitter getTransmitter() {
        // Passes the driver itself as the notifier, along with its queue, builder, channel and
        // config.
        return new XPNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
