/*
 * A driver for the built-in S4/L4 printers. It assembles an MTS4Channel, an MTS4Transmitter
 * sharing the driver's queue, records and builder, a default ESC processor chain and a synchronous
 * monitor that polls the channel. It also remaps every job status reported back, using the
 * driver's current status, before passing it on.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * S4/L4等内置打印机驱动
 */
public class MTS4Driver extends AbstractDriver<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("MTS4Driver");

    MTS4Driver(String puid, DriverParams driverParameter, DriverParameter parameter,
               DriverType type, DriverInstructionSet driverInstructionSet) {
        super(puid, driverParameter, parameter, type, driverInstructionSet);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Channel getChannel() {
        return new MTS4Channel();
    }

    @Override
    protected Transmitter getTransmitter() {
        // The transmitter gets the channel built by getChannel (mChannel) and this driver as its
        // notifier, so job results come back through notifyJobStatus.
        return new MTS4Transmitter(mPuid, mDriverRecords, mParameter, mQueue,
                mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        return new ACRDiagnosis(this);
    }

    @Override
    protected Monitor getMonitor() {
        // The monitor polls the channel's monitor() at the configured interval, and that keeps
        // getStatus() current for notifyJobStatus.
        return new SyncChannelMonitor(mChannel, this,
                mConnectionParameter.getMonitorInterval());
    }

    @Override
    public synchronized void notifyJobStatus(String jobId, JobStatus status) {
        if (DriverStatus.OK != getStatus()) {
            status = JobStatus.TIMEOUT;
        } else if (JobStatus.TIMEOUT == status) {
            status = JobStatus.DONE;
        }

        super.notifyJobStatus(jobId, status);
    }

}
