/*
 * Sends each job through an AsyncChannel and blocks the caller until a status callback arrives,
 * the timeout passes or the transmitter is released. onTransmit collects every byte the job
 * builder emits into one buffer, sends it in a single transmitAsync call, and then polls the
 * volatile jobStatus that callback threads write through onChunkStatus. Cash-box jobs send their
 * bytes as they are built and return without waiting. The released flag is never cleared, so after
 * release every later onTransmit skips the wait and reports whatever status it already holds.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步发送器：通过 AsyncChannel 发送数据，并等待任务状态回调
 */
public class AsyncTransmitter<T extends BaseJobBuilder> extends AbstractTransmitter<T> {

    /**
     * Written by channel callback threads and read by the polling loop, hence volatile.
     */
    protected volatile JobStatus jobStatus;

    protected volatile AtomicBoolean released = new AtomicBoolean(false);

    private static final Logger LOGGER = LoggerFactory.getLogger("AsyncTransmitter");

    /**
     * 构造函数
     *
     * @param puid            打印机 puuid
     * @param queue           打印队列
     * @param builder         任务构造
     * @param channel         打印通道
     * @param notifier        状态监听
     * @param driverConfig 打印机配置
     */
    public AsyncTransmitter(final String puid,
                            final DriverRecords records,
                            final DriverParameter parameter,
                            final JobQueue queue,
                            final T builder,
                            final Channel channel,
                            final Notifier notifier,
                            final DriverConfigWrapper driverConfig) {
        super(puid, records, parameter, queue, builder, channel, notifier, driverConfig);
    }

    @Override
    protected void onOpenCashBox(final PrintJobWrapper job) {
        final Channel transmitChannel = this.channel;
        // Channels that are not asynchronous are skipped silently, so the job gets no status from
        // this method.
        if (!(transmitChannel instanceof AsyncChannel)) {
            return;
        }

        final AsyncChannel asyncChannel = (AsyncChannel) transmitChannel;

        try {
            jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    // Open-box bytes use the dedicated open-box send; rendered content is sent
                    // with the usual buffer size and interval for its render type.
                    asyncChannel.transmitOpenBoxAsync(bytes, new OnJobStatusListener() {
                        @Override
                        public void onJobStatus(JobStatus jobStatus) {
                            // Callbacks write the status directly, bypassing onChunkStatus, so a
                            // later DONE can overwrite an earlier failure here.
                            AsyncTransmitter.this.jobStatus = jobStatus;
                        }
                    });
                }

                @Override
                public void onBuildSuccess(byte[] bytes, ReceiptRenderType renderType) throws Exception {
                    asyncChannel.transmitAsync(bytes, getBufferSize(renderType.isBitmap()), calculateInterval(bytes.length, renderType.isBitmap()), new OnJobStatusListener() {
                        @Override
                        public void onJobStatus(JobStatus jobStatus) {
                            AsyncTransmitter.this.jobStatus = jobStatus;
                        }
                    });
                }
            });
        } catch (Exception e) {
            LOGGER.exception("onOpenCashBox()", e);
            jobStatus = JobStatus.FAULT;
        }
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper job) {
        final Channel transmitChannel = this.channel;
        if (!(transmitChannel instanceof AsyncChannel)) {
            // A non-asynchronous channel fails the job without sending it or notifying the
            // notifier.
            return false;
        }
        final AsyncChannel asyncChannel = (AsyncChannel) transmitChannel;

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Uses the read timeout alone as the wait until sending succeeds; if building or sending
        // throws, the status is already FAULT and the wait loop exits at once.
        long transmitTimeout = calcTimeout(0, job.isBitmap());
        boolean result = false;
        // Reset before building, so a status left over from an earlier job cannot end this job's
        // wait early.
        jobStatus = JobStatus.WAITING;
        try {
            jobBuilder.build(job, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    // Both callbacks append to the same buffer, so the job is sent as one block in
                    // the order the builder produced the bytes.
                    buffer.write(bytes);
                }

                @Override
                public void onBuildSuccess(byte[] bytes, ReceiptRenderType renderType) throws Exception {
                    buffer.write(bytes);
                }
            });

            final byte[] commandBytes = buffer.toByteArray();
            PrinterModuleMDCHelper.addTransmitDataSize(job.getJobId(), commandBytes.length);
            asyncChannel.transmitAsync(commandBytes, getBufferSize(ReceiptRenderType.getType(job).isBitmap()), calculateInterval(commandBytes.length, ReceiptRenderType.getType(job).isBitmap()), new OnJobStatusListener() {

                @Override
                public void onJobStatus(JobStatus jobStatus) {
                    onChunkStatus(jobStatus);
                }
            });
            // After a send, the wait allows the read timeout plus 2 ms per command byte; for example,
            // 5000 bytes gives the read timeout plus 10000 ms.
            transmitTimeout = calcTimeout(commandBytes.length, job.isBitmap());
        } catch (Exception e) {
            LOGGER.exception("onTransmit()", e);
            PrinterModuleMDCHelper.recordJobException(job, e);
            jobStatus = JobStatus.FAULT;
        }

        final long start = TimeUtils.nowMillis();

        // 等待异步回调更新任务状态，超时或释放后退出
        while (!released.get()) {
            // Any status other than WAITING, set by a callback or by the failure above, ends the
            // wait.
            if (JobStatus.WAITING != jobStatus) {
                break;
            }
            if (start + transmitTimeout < TimeUtils.nowMillis()) {
                jobStatus = JobStatus.TIMEOUT;
                break;
            }

            // Polls at the connection's job interval instead of blocking on a signal, so a
            // callback is seen at most one interval late.
            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
        }
        // When release() ends the wait first, the status is still WAITING, so it is reported as
        // not transferred and notified as WAITING.
        PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(job.getPuid(), job.getJobId(), JobStatus.DONE == jobStatus);
        notifier.notifyJobStatus(job.getJobId(), jobStatus);
        result = JobStatus.DONE == jobStatus;

        return result;
    }

    /**
     * A channel may answer once per chunk; a later DONE keeps an earlier failure.
     */
    protected void onChunkStatus(JobStatus status) {
        // For example, a first chunk reporting FAULT and a second reporting DONE leave FAULT,
        // while any non-DONE status always overwrites, even an earlier failure.
        if (JobStatus.DONE != status || JobStatus.WAITING == jobStatus) {
            jobStatus = status;
        }
    }

    /**
     * A length of zero uses the configured read timeout; otherwise the timeout is 2 per byte, added
     * to the configured read timeout.
     */
    protected int calcTimeout(int commmandLength, boolean isImage) {
        int defaultTimeout = getReadTimeout(isImage);
        return commmandLength == 0 ? defaultTimeout : defaultTimeout + commmandLength * 2;
    }

    @Override
    public void release() {
        released.set(true);
    }

    public interface OnJobStatusListener {
        void onJobStatus(JobStatus jobStatus);
    }
}
