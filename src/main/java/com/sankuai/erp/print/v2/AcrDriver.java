/*
 * Assembles the ACR driver from its parts: the channel talking to the bound printer service, a
 * synchronous monitor polling the channel at the configured interval, an async transmitter, and a
 * job builder using the default processor chain for the instruction set. It also supplies a
 * diagnosis object. Job statuses are rewritten against the driver status before they reach the
 * base driver.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.AbstractDriver;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.ProcessorHandler;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.network.SyncChannelMonitor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class AcrDriver
        extends AbstractDriver<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("AcrDriver");

    AcrDriver(String puid, DriverParams driverParams, DriverParameter parameter, DriverType deviceType, DriverInstructionSet instructionSet) {
        super(puid, driverParams, parameter, deviceType, instructionSet);
    }

    @Override
    protected Channel getChannel() {
        // Each call creates a new channel, but all channels share the static binding in
        // ACR2Service and so reach the same printer manager.
        return new ACR2Channel();
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        // Each call builds a fresh diagnosis bound to this driver.
        return new ACRDiagnosis(this);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    protected Monitor getMonitor() {
        return new SyncChannelMonitor(mChannel, this, mConnectionParameter.getMonitorInterval());
    }

    /**
     * For example, a DONE job while the driver status is not OK is reported as TIMEOUT. A TIMEOUT
     * job while the status is OK is reported as DONE, which also covers unknown callback codes
     * that toJobStatus maps to TIMEOUT.
     */
    @Override
    public synchronized void notifyJobStatus(String tag, JobStatus status) {
        // 驱动状态异常时任务按超时上报；状态正常时超时视为完成
        if (DriverStatus.OK != getStatus()) {
            status = JobStatus.TIMEOUT;
        } else if (JobStatus.TIMEOUT == status) {
            status = JobStatus.DONE;
        }
        super.notifyJobStatus(tag, status);
    }

    @Override
    protected Transmitter getTransmitter() {
        return new AsyncTransmitter<>(mPuid, mDriverRecords,
                mParameter, mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords,
                ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

}
