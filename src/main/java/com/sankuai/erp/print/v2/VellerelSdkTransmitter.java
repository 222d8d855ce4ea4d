/*
 * Sends a print job by having the job builder produce step batches and passing each batch to
 * VellerelSdkService.print. It then waits on this thread until the job status leaves WAITING, the
 * transmitter is released or the timeout passes. The SDK reports results asynchronously, so the
 * callbacks write jobStatus under jobStatusLock and the wait loop polls it. The final status goes
 * to the monitor reporter and the notifier, and the method returns whether it is DONE.
 */
package com.sankuai.erp.print.v2;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

public class VellerelSdkTransmitter extends AsyncTransmitter<VellerelJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("VellerelTransmitter");
    private final Object jobStatusLock = new Object();
    /**
     * A fresh object is assigned on each onTransmit call; callbacks compare against it so late
     * results of an earlier job cannot change the current one.
     */
    private Object currentJobToken;

    @Override
    protected boolean onTransmit(PrintJobWrapper wrapper) {
        final Object jobToken = new Object();
        synchronized (jobStatusLock) {
            currentJobToken = jobToken;
            jobStatus = JobStatus.WAITING;
        }
        // Fallback used when the build throws; otherwise it is replaced by a timeout computed from
        // the value the builder returns.
        long timeout = calcTimeout(0, wrapper.isBitmap());
        try {
            timeout = calcTimeout(jobBuilder.build(wrapper, new VellerelJobBuilder.OnBitmapBuildListener() {
                @Override
                public void onBuildSuccess(IBitmap data, ReceiptRenderType renderType) throws Exception {

                }

                @Override
                public void onStepsBuilt(final List<Printer.Step> steps) throws Exception {
                    // Empty batches are skipped rather than sent, since VellerelSdkService.print
                    // would set the job to FAULT on them.
                    if (CollectionsUtil.isEmpty(steps)) {
                        return;
                    }

                    VellerelSdkService.print(steps, new AsyncTransmitter.OnJobStatusListener() {
                        @Override
                        public void onJobStatus(JobStatus jobStatus) {
                            // Each batch has its own callback; callbacks of an earlier job are
                            // ignored and a FAULT from any batch is kept.
                            synchronized (jobStatusLock) {
                                // The loop below stops as soon as the status leaves WAITING, so
                                // the first reported result decides when waiting ends. A FAULT is
                                // never overwritten by a later batch.
                                if (currentJobToken == jobToken && JobStatus.FAULT != VellerelSdkTransmitter.this.jobStatus) {
                                    VellerelSdkTransmitter.this.jobStatus = jobStatus;
                                }
                            }
                            PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), steps.size());
                        }
                    });
                }
            }), wrapper.isBitmap());
        } catch (Exception e) {
            logger.error("transmit()", e);
            // Any build or print exception fails the job, so the wait loop below is skipped.
            jobStatus = JobStatus.FAULT;
        }

        long startMillis = TimeUtils.nowMillis();
        // If no batch reached the SDK, no callback fires and the job ends as TIMEOUT once the full
        // timeout has passed.
        while (!released.get() && JobStatus.WAITING == jobStatus) {

            // Example: with a timeout of 30000 ms started at time t, the job becomes TIMEOUT on
            // the first check after t + 30000. The sleep interval decides how late that check can
            // come.
            if (startMillis + timeout < TimeUtils.nowMillis()) {
                jobStatus = JobStatus.TIMEOUT;
                break;
            }
            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
        }
        PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(wrapper.getPuid(), wrapper.getJobId(), (JobStatus.DONE == jobStatus));
        notifier.notifyJobStatus(wrapper.getJobId(), jobStatus);
        return (JobStatus.DONE == jobStatus);
    }

    public VellerelSdkTransmitter(String driverId, DriverRecords driverRecords, DriverParameter parameter, JobQueue queue, VellerelJobBuilder builder, Channel channel, Notifier notifier, final DriverConfigWrapper driverConfigWrapper) {
        super(driverId, driverRecords, parameter, queue, builder, channel, notifier, driverConfigWrapper);
    }

}
