/*
 * Network driver that plugs socket-based parts into AbstractDriver: a job builder backed by the
 * default processor chain for the driver's instruction set, a NetworkChannel for the printer's
 * puid, a ChannelMonitor that polls that channel, a NetworkTransmitter and a
 * NetworkDriverDiagnosis. The monitor, transmitter and diagnosis factories all read mChannel, and
 * the transmitter also reads mBuilder, so they only get the right objects once those fields are
 * set, and all three then share one channel instance.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class NetworkDriver extends AbstractDriver<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("NetworkDriver");

    public NetworkDriver(String puid, DriverParams params, DriverParameter parameter,
                         DriverType driverType, DriverInstructionSet driverInstructionSet) {

        super(puid, params, parameter, driverType, driverInstructionSet);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        // 初始化builder和processor
        JobProcessor<CommonJobBuilder.OnCommonBuildListener> handler = ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet);
        // A new builder and processor chain are created on each call.
        return new CommonJobBuilder(mDriverRecords, handler);
    }


    @Override
    protected Channel getChannel() {
        return new NetworkChannel(mPuid, mConnectionParameter);
    }

    @Override
    protected Monitor getMonitor() {
        // Polls the channel at the connection parameter's monitor interval, with this driver
        // passed in.
        return new ChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        // The driver itself is passed as the transmitter's Notifier, so job status updates come
        // back to it.
        return new NetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        return new NetworkDriverDiagnosis(this, mConnectionParameter, mChannel);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Inverts the global config flag: when printing with a driver error status is enabled,
        // this returns false.
        return !Environment.CONFIG.isEnablePrintWithDriverErrorStatus();
    }
}
