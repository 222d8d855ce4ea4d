/*
 * Wires BTP_M300 bump printers into the common bump driver by swapping in the BTP_M300 channel and
 * transmitter, which query every detector instruction. The monitor and isCheckDriverStatusTransmit
 * are inherited from CommonBumpNetworkDriver unchanged.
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

public class BTP_M300_BumpNetworkDriver extends CommonBumpNetworkDriver {
    public BTP_M300_BumpNetworkDriver(String puid, DriverParams params, DriverParameter driverParameter, DriverType driverType, DriverInstructionSet instructionSet) {
        super(puid, params, driverParameter, driverType, instructionSet);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Transmitter getTransmitter() {
        // Builds the transmitter from the driver's current fields, passing this driver as the
        // Notifier and whatever channel mChannel holds at the time of the call.
        return new BTP_M300_BumpDetectorNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected Channel getChannel() {
        // Replaces the parent's DEL_EOT_DetectorNetworkChannel, using the same puid and connection
        // parameters.
        return new BTP_M300_DetectorNetworkChannel(mPuid, mConnectionParameter);
    }

    private static final Logger logger = LoggerFactory.getLogger("BTP_M300_BumpNetworkDriver");

}
