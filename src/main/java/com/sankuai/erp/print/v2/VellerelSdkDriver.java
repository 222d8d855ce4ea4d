/*
 * Adapts the shared driver framework to Vellerel terminals that print through the on-device SDK.
 * The channel polls VellerelSdkService for status, and a ChannelMonitor repeats that poll at the
 * configured interval. A VellerelSdkTransmitter sends the steps that a VellerelJobBuilder
 * produces. Job results from the transmitter pass through notifyJobStatus, which rewrites them by
 * the driver's current status before the base class records them.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.AbstractDriver;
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
import com.sankuai.erp.print.utils.VellerelPrinterUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Driver for Vellerel terminals that print through the on-device SDK. Status polling and printing
 * both go through VellerelSdkService.
 */
public class VellerelSdkDriver extends AbstractDriver<VellerelJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("VellerelSdkDriver");

    @Override
    public void notifyJobStatus(String jobId, JobStatus status) {
        logger.info("status: {}", status.getStatus());
        // Reads the driver status under the driver instance's lock. While the driver is not OK,
        // every result is reported as TIMEOUT. While it is OK, a TIMEOUT becomes DONE, so a job
        // that used up its wait time on a healthy printer counts as printed.
        synchronized (VellerelSdkDriver.this) {
            if (DriverStatus.OK != getStatus()) {
                status = JobStatus.TIMEOUT;
            } else if (JobStatus.TIMEOUT == status) {
                status = JobStatus.DONE;
            }
        }

        super.notifyJobStatus(jobId, status);
    }

    public VellerelSdkDriver(String puid, DriverParams driverParams, DriverParameter driverParameter, DriverType driverType, DriverInstructionSet driverInstructionSet) {
        super(puid, driverParams, driverParameter, driverType, driverInstructionSet);
    }

    @Override
    protected VellerelJobBuilder getBuilder() {
        return new VellerelJobBuilder(mDriverRecords, VellerelPrinterUtil.createStepJobProcessor(mDriverInstructionSet));
    }

    @Override
    protected Channel getChannel() {
        // Only the status poll is overridden. It goes to the process-wide SDK service, which
        // initialises the SDK on first use and reports DISCONNECT on any failure.
        return new VellerelChannel() {
            @Override
            public DriverStatus monitor() {
                return VellerelSdkService.getDriverStatus();
            }
        };
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor polls the channel created above at the interval taken from the connection
        // parameters.
        return new ChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        return new VellerelSdkTransmitter(mPuid, this.mDriverRecords, mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
