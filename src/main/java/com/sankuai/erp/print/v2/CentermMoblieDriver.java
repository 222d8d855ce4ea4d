/*
 * Connects the service-based printer to the generic driver framework. Jobs are rendered to bitmaps
 * by a BitmapJobBuilder, sent through a CentermChannel by a CentermMoblieTransmitter, and watched
 * by a ChannelMonitor that polls that channel at the configured interval. The transmitter reports
 * each job result back through notifyJobStatus, which reconciles it with the current driver
 * status.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.ChannelMonitor;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.print.utils.CentermUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * @brief 升腾PrinterDriver
 */
public class CentermMoblieDriver extends AbstractDriver<BitmapJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("VellerelSdkDriver");

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public void notifyJobStatus(String jobid, JobStatus priJobStatus) {
        // The driver status takes priority. Any non-OK status turns the result into TIMEOUT, and
        // with an OK status a TIMEOUT becomes DONE. For example, FAULT while OFFLINE is reported
        // as TIMEOUT, while FAULT while OK stays FAULT. The status is read under the driver's
        // lock.
        JobStatus resultJobStatus = priJobStatus;
        logger.debug("status: {}", resultJobStatus.getStatus());

        synchronized (this) {
            if (DriverStatus.OK != getStatus()) {
                resultJobStatus = JobStatus.TIMEOUT;
            } else if (JobStatus.TIMEOUT == resultJobStatus) {
                resultJobStatus = JobStatus.DONE;
            }
        }
        super.notifyJobStatus(jobid, resultJobStatus);
    }

    public CentermMoblieDriver(String puid, DriverParams driverParams, DriverParameter
            parameter, DriverType type, DriverInstructionSet set) {
        super(puid, driverParams, parameter, type, set);
    }

    @Override
    protected BitmapJobBuilder getBuilder() {
        // The job processor is built from the driver's instruction set, and the builder turns each
        // job into bitmaps.
        return new BitmapJobBuilder(mDriverRecords, CentermUtil.createJobProcessor(mDriverInstructionSet));
    }

    @Override
    protected Channel getChannel() {
        return new CentermChannel();
    }

    @Override
    protected Monitor getMonitor() {
        return new ChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    @Override
    protected Transmitter getTransmitter() {
        // The driver itself is passed as the notifier, so job results come back into
        // notifyJobStatus above.
        return new CentermMoblieTransmitter(mPuid, mDriverRecords,
                mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
