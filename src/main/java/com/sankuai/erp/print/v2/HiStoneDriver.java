/*
 * Driver for HiStone printers. It pairs a CommonJobBuilder using the default processor chain with
 * a HiStoneChannel and a plain AsyncTransmitter. Its monitor does not poll; it subscribes to
 * HiStoneService status pushes, forwards each one to the driver, and reconnects on DISCONNECT. Job
 * results pass through notifyJobStatus to be reconciled with the driver status.
 * isCheckDriverStatusTransmit returns false and jobToDriverStatus does nothing here.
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
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class HiStoneDriver extends AbstractDriver<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger(HiStoneDriver.class.getSimpleName());

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Diagnosticable getDiagnosticable() {
        return new HiStoneDiagnosis(this);
    }

    @Override
    public synchronized void notifyJobStatus(String jobid, JobStatus priJobStatus) {
        JobStatus resultJobStatus = priJobStatus;

        // With the check on, any non-OK driver status becomes TIMEOUT, and TIMEOUT with an OK
        // driver becomes DONE. With it off, as here, the only change is TIMEOUT to DONE when the
        // driver is OK. For example, FAULT stays FAULT whatever the status.
        if (isCheckDriverStatusTransmit()){
            if (DriverStatus.OK != getStatus()) {
                resultJobStatus = JobStatus.TIMEOUT;
            } else if (JobStatus.TIMEOUT == resultJobStatus) {
                resultJobStatus = JobStatus.DONE;
            }
        } else {
            if (JobStatus.TIMEOUT == resultJobStatus && DriverStatus.OK == getStatus()){
                resultJobStatus = JobStatus.DONE;
            }
        }
        super.notifyJobStatus(jobid, resultJobStatus);
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        return false;
    }

    @Override
    protected void jobToDriverStatus(JobStatus jobStatus) {

    }

    public HiStoneDriver(String puid, DriverParams driverParams, DriverParameter parameter, DriverType type,
                       DriverInstructionSet set) {
        super(puid, driverParams, parameter, type, set);
    }

    @Override
    protected CommonJobBuilder getBuilder() {
        return new CommonJobBuilder(mDriverRecords, ProcessorHandler.buildDefaultProcessorChain(mDriverInstructionSet));
    }

    @Override
    protected Channel getChannel() {
        return new HiStoneChannel();
    }

    @Override
    protected Monitor getMonitor() {
        return new Monitor() {
            // A single listener instance is kept so that release() removes exactly the object that
            // start() added.
            final HiStoneService.OnPrinterStatusListener statusListener = new HiStoneService.OnPrinterStatusListener() {
                @Override
                public void onStatusChanged(DriverStatus driverStatus) {
                    HiStoneDriver.this.notifyDriverStatus(driverStatus);
                    if (DriverStatus.DISCONNECT == driverStatus) {
                        // A DISCONNECT push triggers a reconnect through the driver after the
                        // status is forwarded.
                        HiStoneDriver.this.connect();
                    }
                }
            };

            @Override
            public void start() {
                HiStoneService.addStatusListener(statusListener);
            }

            @Override
            public void release() {
                HiStoneService.removeStatusListener(statusListener);
            }
        };
    }

    @Override
    protected Transmitter getTransmitter() {
        // The generic transmitter is used, with this driver as its notifier.
        return new AsyncTransmitter<>(mPuid, mDriverRecords, mParameter,
                mQueue, mBuilder, mChannel, this, mDriverConfigWrapper);
    }
}
