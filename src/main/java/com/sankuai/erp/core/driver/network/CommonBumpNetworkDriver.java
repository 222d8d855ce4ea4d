/*
 * Network driver for bump-type printers. It supplies a DEL_EOT_DetectorNetworkChannel, a
 * SyncChannelMonitor polling that channel at the configured monitor interval, and a
 * CommonBumpDetectorNetworkTransmitter, and it always returns true from
 * isCheckDriverStatusTransmit. BTP_M300_BumpNetworkDriver overrides only the channel, the
 * transmitter and the logger, so it inherits this monitor and flag.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class CommonBumpNetworkDriver extends NetworkDriver {
    public CommonBumpNetworkDriver(String puid, DriverParams params, DriverParameter driverParameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, driverParameter, driverType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        // Builds the channel from the driver's puid and connection parameters.
        return new DEL_EOT_DetectorNetworkChannel(mPuid, mConnectionParameter);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor wraps whatever channel mChannel holds and passes this driver to it. The
        // interval comes from mConnectionParameter.getMonitorInterval().
        return new SyncChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        // The transmitter gets the same mChannel as the monitor and this driver as its Notifier.
        return new CommonBumpDetectorNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        return true;
    }

    private static final Logger logger = LoggerFactory.getLogger("CommonBumpNetworkDriver");
}
