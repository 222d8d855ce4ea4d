/*
 * Sends one print job through an AsyncChannel and turns its asynchronous callback into a blocking
 * result. onTransmit calls realPrint, which builds the job bytes into a buffer and passes them to
 * transmitAsync. A listener stores the latest JobStatus, and realPrint polls until the status
 * leaves WAITING, the transmitter is released or a deadline passes. A FAULT is retried recursively
 * while retries remain. The final status is reported to the monitor and to the driver, and only
 * DONE counts as success.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

public class SunmiTransmitter<T extends BaseJobBuilder> extends AsyncTransmitter<T> {
    private static final Logger logger = LoggerFactory.getLogger("SunmiTransmitter");

    /**
     * Kept as SunmiDriver so status can be sent through notifyJobStatusOriginal, including
     * callbacks that arrive after realPrint has returned.
     */
    private SunmiDriver driver;

    public SunmiTransmitter(String name, final DriverRecords records, final DriverParameter driverParameter,
        final JobQueue jobQueue,
        final T builder, final Channel channel, final SunmiDriver driver, final DriverConfigWrapper driverConfig) {
        super(name, records, driverParameter, jobQueue, builder, channel, driver, driverConfig);

        this.driver = driver;
    }

    /**
     * Blocks the calling thread. Each retry makes a new recursive call with the count lowered by
     * one, so a job with N retries is sent at most N+1 times.
     */
    private JobStatus realPrint(final PrintJobWrapper printJobWrapper, final int autoRetriesLeft) {
        logger.debug("realPrint:jobId=" + printJobWrapper.getJobId() + "start do! autoRetriesLeft=" + autoRetriesLeft);
        final AsyncChannel asyncChannel = (AsyncChannel)channel;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Fallback deadline used when building or sending throws before the job's own timeout is
        // read.
        long timeoutInterval = calcTimeout(0, printJobWrapper.isBitmap());
        // Starts at WAITING; the polling loop ends as soon as the channel listener or the catch
        // block stores any other status.
        final AtomicReference<JobStatus> jobStatusReference = new AtomicReference<>(JobStatus.WAITING);
        // Once true, later channel callbacks go straight to the driver, because realPrint has
        // already returned a result for this job.
        final AtomicReference<Boolean> toReport = new AtomicReference<>(false);
        try {
            // Both listener methods append to one buffer, so the job is sent in a single
            // transmitAsync call.
            jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] dataBytes) throws Exception {
                    output.write(dataBytes);
                }

                @Override
                public void onBuildSuccess(byte[] dataBytes, ReceiptRenderType type) throws Exception {
                    output.write(dataBytes);
                }
            });
            byte[] bytes = output.toByteArray();

            PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), bytes.length);

            // The buffer size and timeout both depend on whether the job renders as a bitmap; the
            // timeout also grows with the byte count.
            asyncChannel.transmitAsync(bytes, getBufferSize(ReceiptRenderType.getType(printJobWrapper).isBitmap()),
                    calcTimeout(bytes.length,ReceiptRenderType.getType(printJobWrapper).isBitmap()), new OnJobStatusListener() {
                @Override
                public void onJobStatus(JobStatus newJobStatus) {
                    logger.debug("onStatusChange: jobId="+printJobWrapper.getJobId()+" curJobStatus=" + jobStatusReference.get().getStatus() + " newStatus=" + newJobStatus.getStatus());
                    // Locks with the timeout branch, so a callback is either stored as the result
                    // or reported to the driver after a TIMEOUT, never both.
                    synchronized (toReport) {
                        if(toReport.get()){
                            driver.notifyJobStatusOriginal(printJobWrapper.getJobId(), newJobStatus, printJobWrapper.printJob.isNeedOriginalStatus());
                        }
                        jobStatusReference.set(newJobStatus);
                    }
                }
            });
            // A positive timeout on the job replaces the computed one; zero or less falls back to
            // the computed value.
            timeoutInterval = printJobWrapper.printJob.getTimeoutInterval();
            //外部没有指定时间，才根据内部计算
            if (timeoutInterval <= 0) {
                timeoutInterval = calcTimeout(bytes.length, printJobWrapper.isBitmap());
            }
        } catch (Exception e) {
            logger.error("onTransmit()", e);
            PrinterModuleMDCHelper.recordJobException(printJobWrapper, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
            logger.debug("realPrint:jobId="+printJobWrapper.getJobId()+" catch exception!! Set status FAULT!!!");
            jobStatusReference.set(JobStatus.FAULT);
        }
        // The deadline starts after the bytes were handed to the channel, so build time is not
        // counted.
        long currentCheckTime = TimeUtils.nowMillis();
        long timeoutThreshold = currentCheckTime + timeoutInterval;

        //收到停机状态或不再是等待状态时结束循环
        while (!released.get() && jobStatusReference.get() == JobStatus.WAITING) {
            //超过超时时间，返回超时
            if (timeoutThreshold < TimeUtils.nowMillis()) {
                // Rechecks under the lock because a callback may have stored a status between the
                // loop test and this point.
                synchronized (toReport) {
                    if (jobStatusReference.get() == JobStatus.WAITING) {
                        JobStatus jobStatus = JobStatus.TIMEOUT;
                        jobStatusReference.set(jobStatus);
                        toReport.set(true);
                        logger.debug("realPrint:jobId="+printJobWrapper.getJobId()+" return TIMEOUT!!!");
                        return jobStatus;
                    }
                }
                // Reached only when a callback won the race; the loop test then sees the new
                // status and exits.
                continue;
            }
            //否则循环等待
            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
        }
        // Still WAITING here means the loop ended on release; later callbacks are then sent to the
        // driver directly.
        if (jobStatusReference.get() == JobStatus.WAITING) {
            toReport.set(true);
        } else if (jobStatusReference.get() == JobStatus.FAULT && autoRetriesLeft > 0) {
            //失败且还有重试次数时重试
            logger.debug("realPrint:jobId="+printJobWrapper.getJobId()+" retry! autoRetriesLeft=" + autoRetriesLeft);
            // Only FAULT is retried; TIMEOUT and other statuses return as they are.
            return realPrint(printJobWrapper, autoRetriesLeft - 1);
        }
        //其他情况，返回状态
        return jobStatusReference.get();
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper printJobWrapper) {
        // Any other channel type cannot give asynchronous status, so the job fails without being
        // built.
        if (!(channel instanceof AsyncChannel)) {
            return false;
        }
        logger.debug("onTransmit start:jobId="+printJobWrapper.getJobId());
        JobStatus jobStatus = realPrint(printJobWrapper, printJobWrapper.printJob.getAutoRetryCount());
        logger.debug("onTransmit end:jobId="+printJobWrapper.getJobId()+ " status="+jobStatus.getStatus());
        PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), JobStatus.DONE == jobStatus);

        // The driver gets the final status once here, and any late callback is sent separately
        // through the toReport path.
        driver.notifyJobStatusOriginal(printJobWrapper.getJobId(), jobStatus, printJobWrapper.printJob.isNeedOriginalStatus());

        return  JobStatus.DONE == jobStatus;
    }

}
