/*
 * Sends one job at a time to the printer service and blocks until the job ends. onTransmit renders
 * the job into bitmaps queued on the service, then starts printing with a callback that writes the
 * jobStatus field. It then polls that field until it leaves WAITING, the transmitter is released,
 * or a timeout based on the printed count expires. The outcome goes to monitoring and to the
 * notifier, and true is returned only for DONE.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 升腾发送任务线程
 */
public class CentermMoblieTransmitter extends AsyncTransmitter<BitmapJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger("VellerelTransmitter");

    @Override
    protected boolean onTransmit(PrintJobWrapper job) {
        // The status is reset before building so that a value left from the previous job cannot
        // end the wait early.
        jobStatus = JobStatus.WAITING;
        // This provisional timeout assumes a count of zero and stays in effect if building or
        // printing throws before the real count is known.
        long timeoutMs = calcTimeout(0, job.isBitmap());
        try {
            int printCount = jobBuilder.build(job, new BitmapJobBuilder.OnBitmapBuildListener() {
                @Override
                public void onBuildSuccess(IBitmap image, ReceiptRenderType renderType) throws Exception {
                    if (image instanceof AndroidBitmap) {
                        // Only AndroidBitmap images are queued; any other IBitmap is skipped.
                        CentermMobileService.addImage(0,
                                ((AndroidBitmap) image).getBitmap());
                    }
                }
            });

            CentermMobileService.print(new OnJobStatusListener() {
                @Override
                public void onJobStatus(JobStatus status) {
                    // This is written from the print callback on another thread and read by the
                    // polling loop below.
                    jobStatus = status;
                }
            });

            // The timeout is recomputed from the count that build returned.
            timeoutMs = calcTimeout(printCount, job.isBitmap());
        } catch (Exception e) {
            logger.error("transmit()", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            jobStatus = JobStatus.FAULT;
        }

        long now = TimeUtils.nowMillis();
        // The loop ends on a status change, on timeout, or on release; a release leaves WAITING
        // unchanged. For example, with a 10000 ms timeout started at time t, the status becomes
        // TIMEOUT after t+10000 ms.
        while (!released.get()) {
            if (JobStatus.WAITING != jobStatus) {
                break;
            }
            if (now + timeoutMs < TimeUtils.nowMillis()) {
                jobStatus = JobStatus.TIMEOUT;
                break;
            }
            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
        }

        // Monitoring receives the raw result, before the driver's notifyJobStatus reconciles it
        // with the driver status.
        PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(
                job.getPuid(), job.getJobId(), JobStatus.DONE == jobStatus);

        notifier.notifyJobStatus(job.getJobId(), jobStatus);

        return (JobStatus.DONE == jobStatus);
    }

    public CentermMoblieTransmitter(String puid, DriverRecords records, DriverParameter parameter,
                                    JobQueue queue, BitmapJobBuilder builder, Channel channel, Notifier notifier,
                                    DriverConfigWrapper wrapper) {
        super(puid, records, parameter, queue, builder, channel, notifier, wrapper);
    }
}
