/*
 * Template for sending print jobs over a Channel: sendJob wraps the job, runs checkBeforeTransmit,
 * reports scheduling, then holds the channel's monitor while a subclass's onTransmit or
 * onOpenCashBox runs. After the lock is released, onTransmitDone counts successful transmissions
 * in the shared DriverRecords. The flow-control and bitmap parameters taken from DriverParameter
 * drive the helpers for package interval, buffer size and read timeout; bitmap data uses
 * bitmapParameter and everything else uses flowControlParameter.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * 打印发送器抽象类
 */
public abstract class AbstractTransmitter<T extends BaseJobBuilder> implements Transmitter {
    private static final Logger LOGGER = LoggerFactory.getLogger("AbstractTransmitter");
    /**
     * 位图流控参数
     */
    protected final FlowControlParameter bitmapParameter;
    /**
     * 连接参数
     */
    protected final ConnectionParameter connectionParameter;
    /**
     * 联机队列
     */
    protected final JobQueue jobQueue;
    /**
     * 连接的打印机
     */
    protected final String puid;
    /**
     * 任务状态通知
     */
    protected final Notifier notifier;
    /**
     * 打印记录
     */
    protected final DriverRecords records;
    protected final FlowControlParameter flowControlParameter;
    /**
     * 打印通道
     */
    protected final Channel channel;
    /**
     * 打印机任务构造
     */
    protected final T jobBuilder;
    /**
     * 打印机配置
     */
    protected final DriverConfigWrapper driverConfig;
    protected final Logger logger;


    /**
     * 构造函数
     *
     * @param puid       打印机 puuid
     * @param queue      打印队列
     * @param builder    任务构造
     * @param channel    打印通道
     * @param notifier   状态监听
     * @param difChecker 打印机配置
     */
    public AbstractTransmitter(String puid, DriverRecords records, DriverParameter parameter,
                               JobQueue queue, T builder, Channel channel,
                               Notifier notifier, DriverConfigWrapper difChecker) {
        this.puid = puid;
        this.records = records;
        this.bitmapParameter = parameter.getBitmapParameter();
        this.flowControlParameter = parameter.getFlowControlParameter();
        this.connectionParameter = parameter.getConnectionParameter();
        this.jobQueue = queue;
        this.jobBuilder = builder;
        this.channel = channel;
        this.notifier = notifier;
        this.driverConfig = difChecker;
        // getLogger is called from the constructor, so an override runs before subclass fields are
        // set; a null result falls back to the default logger.
        this.logger = getLogger() == null ? LoggerFactory.getLogger("AbstractTransmitter") : getLogger();
    }

    protected final int calculateInterval(int dataLength, boolean isImage) {
        // Empty or negative data needs no delay between packages.
        if (dataLength <= 0) {
            return 0;
        }
        if (isImage) {
            // Bitmap data uses the fixed configured interval, or 0 when either the interval or the
            // buffer is zero or negative.
            return this.bitmapParameter.getTransmitPackageInterval() <= 0 || this.bitmapParameter.getBuffer() <= 0 ? 0 : this.bitmapParameter.getTransmitPackageInterval();
        } else {
            // Text data scales the interval by how many buffers the data fills, capped at the
            // configured interval; with a buffer of 4096 and an interval of 100, 2048 bytes give
            // 0.5 × 100 = 50, while 10000 bytes give about 244, capped to 100; intValue truncates
            // toward zero.
            return this.flowControlParameter.getBuffer() <= 0 ? 0 : Math.min(new BigDecimal(dataLength).
                    divide(new BigDecimal(this.flowControlParameter.getBuffer()), MathContext.DECIMAL32)
                    .multiply(new BigDecimal(this.flowControlParameter.getTransmitPackageInterval())).
                            intValue(), this.flowControlParameter.getTransmitPackageInterval());
        }
    }

    /**
     * Buffer size for the chosen data kind, returned unchanged even when zero or negative.
     */
    protected int getBufferSize(boolean isImage) {
        FlowControlParameter parameter = isImage ? this.bitmapParameter : this.flowControlParameter;
        return parameter.getBuffer();
    }

    protected int getReadTimeout(boolean isImage) {
        FlowControlParameter parameter = isImage ? this.bitmapParameter : this.flowControlParameter;
        return parameter.getTransmitReadTimeout();
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * 发送打印任务
     */
    @Override
    public void sendJob(PrintJob job) {
        final PrintJobWrapper jobWrapper = new PrintJobWrapper(job, driverConfig);
        LOGGER.info("transmit() puid: {}, jobId: {}", puid, job.getJobId());

        boolean isTransmitSuccess = false;
        // A rejected job is reported as not scheduled and notified as FAULT without touching the
        // channel or the lock.
        final boolean checkResult = this.checkBeforeTransmit(jobWrapper);
        if (!checkResult) {
            PrinterMonitorReporter.getInstance().reportPrinterJobSchedule(job.getPuid(), job.getJobId(), false);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return;
        }
        PrinterMonitorReporter.getInstance().reportPrinterJobSchedule(job.getPuid(), job.getJobId(), true);

        /**
         * 锁打印设备，避免冲突
         * 开钱箱操作和打印串讲
         */
        LOGGER.info("transmit() puid: {}, jobId: {}  mchannel 锁开始", puid, job.getJobId());
        // Locking on the channel object serialises cash-box opening and printing for every
        // transmitter that shares this channel.
        synchronized (this.channel) {
            // Open-box jobs return inside the lock and skip onTransmitDone, so they never increase
            // the record count.
            if (job.isOpenBox()) {
                onOpenCashBox(jobWrapper);
                return;
            }

            LOGGER.info("transmit() puid: {}, jobId: {}  onTransmit 开始", puid, job.getJobId());
            isTransmitSuccess = onTransmit(jobWrapper);
            LOGGER.info("transmit() puid: {}, jobId: {}  onTransmit 结束", puid, job.getJobId());
        }
        // Runs after the lock is released, so bookkeeping never delays another job waiting for the
        // channel.
        onTransmitDone(jobWrapper, isTransmitSuccess);
    }

    protected void onOpenCashBox(final PrintJobWrapper job) {

    }

    /**
     * Only successful transmissions increase the shared print count.
     */
    protected void onTransmitDone(PrintJobWrapper job, boolean transmittedSuccess) {
        if (transmittedSuccess) {
            records.incrementCount();
        }
    }

    /**
     * Hook for pre-send checks; the default accepts every job.
     */
    protected boolean checkBeforeTransmit(PrintJobWrapper job) {
        return true;
    }

    protected abstract boolean onTransmit(PrintJobWrapper printJobWrapper);

    /**
     * Adds 2 per byte to the configured read timeout and optionally doubles it; a read timeout of
     * 3000 with 1000 bytes gives 5000, or 10000 when doubled; negative lengths count as 0.
     */
    public int calcReadTimeout(int bytesLength, boolean doubleIt, boolean bitmap) {
        if (bytesLength < 0) {
            bytesLength = 0;
        }
        int totalTimeout = getReadTimeout(bitmap) + (bytesLength * 2);

        if (doubleIt) {
            totalTimeout = totalTimeout * 2;
        }

        return totalTimeout;
    }

    @Override
    public void release() {

    }
}
