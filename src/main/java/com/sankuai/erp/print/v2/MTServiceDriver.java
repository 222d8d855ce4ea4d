/*
 * Driver for the hardware print service that plugs MT-S4 parts into the shared AbstractDriver
 * pipeline. Those parts are a default processor chain inside a CommonJobBuilder, an
 * MTS4Transmitter, an MTServiceChannel and a SyncChannelMonitor polling at the configured
 * interval.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 硬件打印服务驱动
 */
public class MTServiceDriver extends AbstractDriver<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("MTS4MiniDriver");

    public MTServiceDriver(String puid, DriverParams params, DriverParameter parameters, DriverType driverType,
            DriverInstructionSet instructionSet) {
        super(puid, params, parameters, driverType, instructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        // The default chain is built from this driver's instruction set and handed to the builder
        // together with the driver records.
        JobProcessor<CommonJobBuilder.OnCommonBuildListener> handler = ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet);
        return new CommonJobBuilder(mDriverRecords, handler);
    }

    @Override
    protected Transmitter getTransmitter() {
        // Reads mBuilder and mChannel, so it expects the builder and channel from this class to be
        // stored first. The driver passes itself as the transmitter's notifier, so job outcomes
        // come back to it.
        return new MTS4Transmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder,
                mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected Channel getChannel() {
        return new MTServiceChannel();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor gets the channel, whose monitor() asks the hardware service for status, plus
        // the monitor interval from the connection parameters.
        return new SyncChannelMonitor(mChannel, this,
                mConnectionParameter.getMonitorInterval());
    }

}
