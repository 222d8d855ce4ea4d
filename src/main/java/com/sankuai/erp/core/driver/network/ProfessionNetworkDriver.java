/*
 * Variant of NetworkDriver for profession printers. It swaps in ProfessionDetectorNetworkChannel
 * and ProfessionNetworkTransmitter, keeps a ChannelMonitor whose notifyDriverInfo does nothing,
 * and turns off the driver status check before transmit. A job that ends as DONE also sets the
 * driver status to OK, since the transmitter runs its own printer checks before and after each
 * job.
 */
package com.sankuai.erp.core.driver.network;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class ProfessionNetworkDriver extends NetworkDriver {

    private static final Logger logger = LoggerFactory.getLogger("ProfessionNetworkDriver");


    @Override
    protected void jobToDriverStatus(JobStatus jobStatus) {
        // The base handling runs first, so OK from a DONE job is notified after whatever the base
        // mapping does.
        super.jobToDriverStatus(jobStatus);
        if (JobStatus.DONE == jobStatus) {
            notifyDriverStatus(DriverStatus.OK);
        }
    }

    public ProfessionNetworkDriver(String puid, DriverParams params, DriverParameter parameter,
                                   DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, params, parameter, driverType, driverInstructionSet);
    }

    @Override
    protected Channel getChannel() {
        return new ProfessionDetectorNetworkChannel(mPuid, mConnectionParameter);
    }

    @Override
    protected Transmitter getTransmitter() {
        // The ESC instruction set is passed so the transmitter can send a font-style reset after
        // each job.
        return new ProfessionNetworkTransmitter(mPuid, mDriverRecords, mParameter, mQueue, mBuilder,
                mChannel, this, mDriverInstructionSet.getEscInstructionSet(), mDriverConfigWrapper);
    }

    /**
     * Polls at the same interval as the base driver; ProfessionNetworkDriver.this is the outer
     * driver, not the anonymous monitor.
     */
    @Override
    protected Monitor getMonitor() {
        // 不通知信息
        return new ChannelMonitor(mChannel, ProfessionNetworkDriver.this,
                mConnectionParameter.getMonitorInterval()) {
            @Override
            protected void notifyDriverInfo() {
                // do nothing
            }
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Always false, since ProfessionNetworkTransmitter runs its own status checks.
        return false;
    }
}
