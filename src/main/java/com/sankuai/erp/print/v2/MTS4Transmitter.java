/*
 * Sends one print job through an AsyncChannel and blocks until every chunk's reply has come back,
 * the job fails, the driver is released or a size-based time budget runs out. The job builder
 * pushes bytes into a listener that counts each chunk sent and forwards it to the channel with a
 * callback that counts replies. The shared jobStatus field decides when the waiting ends. The
 * result then goes to the monitor reporter and the notifier, and the method returns true only for
 * DONE.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.DataLength;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AsyncChannel;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.monitor.JobAlarmMsg;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class MTS4Transmitter extends AsyncTransmitter<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("MTS4Transmitter");

    public MTS4Transmitter(String puid, DriverRecords records, DriverParameter parameter, JobQueue queue,
            CommonJobBuilder builder, Channel channel, Notifier notifier, DriverConfigWrapper configWrapper) {
        super(puid, records, parameter, queue, builder, channel, notifier, configWrapper);
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper job) {
        // Only AsyncChannel offers the callback-based sends used below; with any other channel the
        // job fails at once, without a notification.
        if (!(channel instanceof AsyncChannel)) {
            return false;
        }

        final AsyncChannel asyncChannel = (AsyncChannel) channel;

        // Reset before building so the wait loop starts in the waiting state for this job.
        jobStatus = JobStatus.WAITING;

        // sentCount counts chunks handed to the channel and callbackCount counts replies; waiting
        // goes on while replies lag behind sends.
        final AtomicInteger sentCount = new AtomicInteger(0);
        final AtomicInteger callbackCount = new AtomicInteger(0);

        long alarmTime;
        // Mutable holder so the anonymous listener can add up the job's total byte count for
        // calcTimeout.
        final DataLength dataLength = new DataLength();
        try {
            CommonJobBuilder.OnCommonBuildListener listener = new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] data) throws Exception {
                    dataLength.value += data.length;
                    sentCount.incrementAndGet();
                    // Bytes on this path go out whole through the open-box send, without chunking
                    // or a pause.
                    asyncChannel.transmitOpenBoxAsync(data, new AsyncTransmitter.OnJobStatusListener() {
                        @Override
                        public void onJobStatus(JobStatus jobStatus) {
                            onChunkStatus(jobStatus);
                            callbackCount.incrementAndGet();
                            logger.info("onStatusChange() -> jobid:{} status：{} ，回调次数：{}",
                                    job.getJobId(), jobStatus, callbackCount.get());
                            // jobStatus is stored before the throw, so the wait loop sees the
                            // failure whatever happens to the exception.
                            if (jobStatus != JobStatus.DONE) {
                                // The reply counter was already incremented, so a failed reply
                                // still counts as received.
                                throw new IllegalStateException("status -> " + jobStatus);
                            }
                        }
                    });
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), data.length);
                }

                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    dataLength.value += data.length;
                    sentCount.incrementAndGet();
                    // The chunk length equals data.length, so the whole buffer goes as one chunk
                    // with one callback, matching the single sentCount increment.
                    // The channel pauses 2 ms per byte after the chunk; the read timeout is for
                    // the wait below, not for this pause.
                    asyncChannel.transmitAsync(data, data.length, data.length * 2, new AsyncTransmitter.OnJobStatusListener() {
                        @Override
                        public void onJobStatus(JobStatus jobStatus) {
                            onChunkStatus(jobStatus);
                            callbackCount.incrementAndGet();
                            logger.info("onStatusChange() -> jobid:{} status：{} ，回调次数：{}",
                                    job.getJobId(), jobStatus, callbackCount.get());
                            if (jobStatus != JobStatus.DONE) {
                                throw new IllegalStateException("status -> " + jobStatus);
                            }
                        }
                    });
                    PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), data.length);
                }
            };

            // Chunks are sent from inside build, and alarmTime is computed only after it returns,
            // from the total bytes and whether the job is a bitmap.
            jobBuilder.build(job, listener);

            alarmTime = calcTimeout(dataLength.value, job.isBitmap());
        } catch (JobBuildException e) {
            logger.error("onTransmit()", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(job.getPuid(), job.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            jobStatus = JobStatus.FAULT;

            // A zero budget does no harm here because jobStatus is FAULT, so the wait loop does
            // not run.
            alarmTime = 0L;
        } catch (Exception e) {
            logger.error("onTransmit()", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(job.getPuid(), job.getJobId(), false, JobAlarmMsg.formatAlarmMessage("硬件驱动服务报错 ", e));
            jobStatus = JobStatus.FAULT;

            alarmTime = 0L;
        }

        // 等待所有已发送数据的回调完成，超时则标记为 TIMEOUT
        final long startTime = TimeUtils.nowMillis();
        // Keeps waiting while jobStatus is WAITING, or while it is DONE but replies are still
        // missing. For example, with 3 chunks sent and 2 DONE replies it waits, and the third DONE
        // ends the wait. Any other jobStatus, or a release, ends it at once and keeps the status
        // as it is.
        while (!released.get()
                && (JobStatus.WAITING == jobStatus || jobStatus == JobStatus.DONE && sentCount.get() > callbackCount.get())) {
            if (startTime + alarmTime < TimeUtils.nowMillis()) {
                jobStatus = JobStatus.TIMEOUT;
                break;
            }

            // Poll interval comes from the connection parameters; the timeout is checked again
            // after each sleep.
            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
        }

        // Success is reported only for DONE; TIMEOUT, FAULT, or WAITING left behind by a release
        // all count as failure.
        PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(job.getPuid(), job.getJobId(), jobStatus == JobStatus.DONE);

        notifier.notifyJobStatus(job.getJobId(), jobStatus);

        return JobStatus.DONE == jobStatus;
    }
}
