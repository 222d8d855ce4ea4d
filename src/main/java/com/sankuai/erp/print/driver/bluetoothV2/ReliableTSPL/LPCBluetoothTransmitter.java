/*
 * Sends TSPL label jobs over a Bluetooth channel and, when a job enables prevent-throw, confirms
 * each job against the printer's status for a numbered label index. onTransmit connects, may first
 * query the printer about the previous index, picks a new index from the running write counter,
 * builds and writes the job through the job builder callbacks, then reads a 10-byte status reply.
 * If that read times out, handleStatusReadTimeout queries the status instead. The index holder,
 * the write counter and a five-entry cache of jobs still awaiting confirmation persist across
 * calls, so a job whose confirmation was lost can be reported done on a later call. Failures go
 * through onTransmitError, which may ask the controller to leave bitmap mode.
 */
package com.sankuai.erp.print.driver.bluetoothV2.ReliableTSPL;

import com.sankuai.erp.core.assistant.control.DriverControlTaskRegistry;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverControlType;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AbstractChannelV2;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.networkV2.AbstractTransmitterV2;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.monitor.JobAlarmMsg;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.MTLPCTsplInstructionSet;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.peripheral.util.ByteUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class LPCBluetoothTransmitter<T extends BaseJobBuilder, T1 extends AbstractChannelV2>
        extends AbstractTransmitterV2<T, T1> {
    /**
     * Separate logger, exposed through getLogger2, used here only when a job is added to the
     * cache.
     */
    private static final Logger LOGGER2 = LoggerFactory.getLogger("LPCBluetoothTransmitter");
    /**
     * The constructor's instruction set cast to the TSPL type, so any other set type throws
     * ClassCastException at construction; onTransmit writes the label count into it.
     */
    protected MTLPCTsplInstructionSet instructionSet2;
    public static final String DRIVER_STATUS_KEY = "DriverStatus";
    public static final String JOB_STATUS_KEY = "JobStatus";
    /**
     * Counts buffers written to the channel across jobs; being a short it wraps to negative after
     * 32767, which the index formula masks with 0xFFFF.
     */
    private short sequence = 0;

    /**
     * 打印机是否完成了进入图片打印模式
     */
    private volatile boolean bitmapMode = false;

    /**
     * Label index of the current job in a volatile mutable holder that setIndex can swap; it
     * starts at 0 and after the first prevent-throw job stays within 2..9999.
     */
    private volatile Index index;

    /**
     * Prevent-throw jobs whose completion is not yet confirmed, keyed by label index; capacity
     * five, and an entry is removed once the printer reports DONE for its index.
     */
    private LruCache<Short, LastJobStatus> lastJobStatusCache;

    public LPCBluetoothTransmitter(String puid, DriverRecords records, DriverParameter parameter,
            T jobBuilder, T1 channel, InstructionSet instructionSet, Notifier notifier,
            DriverConfigWrapper configWrapper, Controller controller) {
        super(puid, records, parameter, jobBuilder, channel, instructionSet, notifier, configWrapper, controller);
        this.instructionSet2 = (MTLPCTsplInstructionSet) instructionSet;
        this.index = new Index((short) 0);
        this.lastJobStatusCache = new LruCache<>(5);
    }

    /**
     * Reads byte 6 of the reply: zero is OK, then bit 2 is tested before bit 6 as
     * ByteUtils.isBitSet numbers them, so a byte with both set gives MISS_PAPER; any other
     * non-zero value is FATAL_ERROR.
     */
    private DriverStatus parseDriverStatus(byte[] res) {
        DriverStatus status = DriverStatus.FATAL_ERROR;
        if (res[6] == 0) {
            return DriverStatus.OK;
        }
        if (ByteUtils.isBitSet(res[6], 2)) {
            return DriverStatus.MISS_PAPER;
        }
        if (ByteUtils.isBitSet(res[6], 6)) {
            return DriverStatus.OPEN_BOX;
        }
        return status;
    }

    /**
     * Reads byte 7 of the reply: 1 gives TIMEOUT, 3 gives FAULT, and 2 or any other value keeps
     * the DONE default.
     */
    private JobStatus parseJobStatus(byte[] res) {
        JobStatus status = JobStatus.DONE;
        if (res[7] == 2) {
            status = JobStatus.DONE;
        }
        if (res[7] == 3) {
            status = JobStatus.FAULT;
        }
        if (res[7] == 1) {
            status = JobStatus.TIMEOUT;
        }
        return status;
    }

    /**
     * Asks the channel for real-time status of the current index. A DISCONNECT driver status
     * reports the job as TIMEOUT; a DONE job status clears the cache entry and succeeds; anything
     * else, including a missing job status, reports FAULT along with the latest driver status.
     * Returns whether the job counts as printed.
     */
    private boolean handleStatusReadTimeout(LPCBluetoothChannel lpcChannel, PrintJobWrapper printJob) {
        logger.info("query real time status,jobid:{}, index: {}!", printJob.getJobId(), this.index.getValue());
        //重新查询实时状态
        Map<String, Object> realTimeMap = lpcChannel.detectDriverAndJob(this.index.getValue());
        DriverStatus driverStatus = (DriverStatus) (realTimeMap.get(DRIVER_STATUS_KEY));
        JobStatus jobStatus = (JobStatus) (realTimeMap.get(JOB_STATUS_KEY));
        if (driverStatus == DriverStatus.DISCONNECT) {
            notifier.notifyJobStatus(printJob.getJobId(), JobStatus.TIMEOUT);
            notifier.notifyDriverStatus(driverStatus);
            return false;
        } else {
            if (jobStatus != null && jobStatus == JobStatus.DONE) {
                lastJobStatusCache.remove(this.index.getValue());
                notifier.notifyJobStatus(printJob.getJobId(), jobStatus);
                return true;
            } else {
                notifier.notifyDriverStatus(driverStatus);//推送最新状态
                notifier.notifyJobStatus(printJob.getJobId(), JobStatus.FAULT);
                return false;
            }
        }
    }

    /**
     * Sends a cash-drawer job: connects, builds and writes the bytes, and reports DONE once
     * writing returns, without reading any reply; an exception reports FAULT, and the finally
     * block closes the channel either way.
     */
    @Override
    protected void onOpenBox(final PrintJobWrapper printJob) {
        try {
            ((AbstractChannelV2) channel).connect(connected -> { });

            jobBuilder.build(printJob, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildSuccess(byte[] buffer, ReceiptRenderType type) throws Exception {
                    ((AbstractChannelV2) channel).writeData(
                            buffer,
                            getBufferSize(type.isBitmap()),
                            calculateInterval(buffer.length, type.isBitmap()));
                }

                @Override
                public void onBytesReady(byte[] buffer) throws Exception {
                    ((AbstractChannelV2) channel).writeChunk(buffer,
                            packageFlowControl.getTransmitReadTimeout());
                }
            });
            notifier.notifyJobStatus(printJob.getJobId(), JobStatus.DONE);
        } catch (Exception e) {
            logger.warn("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(printJob.getJobId(), JobStatus.FAULT);
        } finally {
            ((AbstractChannelV2) channel).close();
        }
    }

    /**
     * Returns true only when the job is known printed, or when prevent-throw is off and all bytes
     * were written.
     */
    @Override
    protected boolean onTransmit(final PrintJobWrapper printJob) {
        // failures while building and sending are faults, failures while waiting for the status are timeouts
        boolean isConnectTimeout = false;
        // Byte count returned by the builder; it feeds calculateTimeout for the status read.
        int totalSize = 0;
        // Reset per job so onTransmitError only asks to exit bitmap mode when this job wrote a
        // bitmap buffer.
        bitmapMode = false;
        // Captured before a new index is chosen, so the pre-check asks the printer about the
        // previous job's label.
        final short currentIndex = index.getValue();
        final LPCBluetoothChannel lpcChannel = (LPCBluetoothChannel) channel;
        try {
            lpcChannel.connect(connected -> { });
            if (printJob.isEnablePreventThrow()) {
                Map<String, Object> realTimeMap = lpcChannel.detectDriverAndJob(currentIndex);
                DriverStatus driverStatus = (DriverStatus) (realTimeMap.get(DRIVER_STATUS_KEY));
                // A non-OK driver status stops the job before anything is built, and no cache
                // entry is added for it.
                if (DriverStatus.OK != driverStatus) {
                    logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}", puid, printJob.getJobId(), driverStatus.getStatus());
                    notifier.notifyDriverStatus(driverStatus);
                    notifier.notifyJobStatus(printJob.getJobId(), CommonUtils.toJobStatus(driverStatus));
                    return false;
                }
                // If the previous job is still cached and the printer now reports DONE, its
                // completion is announced late; when it has this job's id, the job is a resend and
                // returns true without printing again.
                LastJobStatus lastJobStatus = lastJobStatusCache.get(currentIndex);
                if (lastJobStatus != null) {
                    JobStatus jobStatus = (JobStatus) realTimeMap.get(JOB_STATUS_KEY);
                    String lastJobId = lastJobStatus.getJobId();
                    if (jobStatus == JobStatus.DONE) {
                        lastJobStatusCache.remove(currentIndex);
                        notifier.notifyJobStatus(lastJobId, JobStatus.DONE);
                        if (lastJobId.equals(printJob.getJobId())) {
                            return true;
                        }
                    }
                }
                //不需要刷新的 完成任务之后再 刷新新标签，然后再加入打印任务
                short index = (short) (((sequence & 0xFFFF) % 9998) + 2);
                this.index.setValue(index);
                this.instructionSet2.setLabelCount(this.index.getValue());
                // Stored as FAULT until confirmed, so a job whose reply is lost can still be
                // reported DONE by the next job's pre-check.
                lastJobStatusCache.put(index, new LastJobStatus(printJob.getJobId(), JobStatus.FAULT));
                LOGGER2.info("lastJobStatusList() add jobId:{}, index:{}.", printJob.getJobId(), index);
            }
            this.logger.debug("开始转换，jobid:{}", printJob.getJobId());
            ((AbstractChannelV2) channel).connect(connected -> { });
            totalSize = jobBuilder.build(printJob, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildProgress(byte[] buffer, ReceiptRenderType type, int maxTransmitSizeOnce) throws Exception {
                    if (maxTransmitSizeOnce <= 0) {
                        onBuildSuccess(buffer, type);
                    } else {
                        if (type.isBitmap()) {
                            bitmapMode = type.isBitmap();
                        }
                        ((AbstractChannelV2) channel).writeData(buffer, maxTransmitSizeOnce,
                                calculateInterval(buffer.length, type.isBitmap()));
                        // Each written buffer advances the counter that seeds the next job's
                        // index.
                        sequence++;
                        PrinterModuleMDCHelper.addTransmitDataSize(printJob.getJobId(), buffer.length);
                    }
                }

                @Override
                public void onBytesReady(byte[] buffer) throws Exception {
                    ((AbstractChannelV2) channel).writeChunk(buffer,
                            packageFlowControl.getTransmitReadTimeout());
                    PrinterModuleMDCHelper.addTransmitDataSize(printJob.getJobId(), buffer.length);
                }

                @Override
                public void onBuildSuccess(byte[] buffer, ReceiptRenderType type) throws Exception {
                    if (type.isBitmap()) {
                        bitmapMode = type.isBitmap();
                    }
                    ((AbstractChannelV2) channel).writeData(buffer, getBufferSize(type.isBitmap()),
                            calculateInterval(buffer.length, type.isBitmap()));
                    sequence++;
                    PrinterModuleMDCHelper.addTransmitDataSize(printJob.getJobId(), buffer.length);
                }
            });

            if (printJob.isEnablePreventThrow()) {
                // From here on failures count as timeouts rather than faults, so an exception
                // thrown by handleStatusReadTimeout reaches the outer catch with this flag set.
                isConnectTimeout = true;
                byte[] res = new byte[10];
                int timeout = calculateTimeout(totalSize, printJob.isRepeat(), printJob.isBitmap());
                try {
                    // Blocks for a ten-byte status reply; an IOException, such as the read timing
                    // out, switches to the real-time query.
                    lpcChannel.readData(res, 0, 10, timeout);
                    logger.trace("query no real time status,jobid:{}, index: {}, res: {}!",
                            printJob.getJobId(), this.index.getValue(), Arrays.toString(res));
                    JobStatus jobStatus = parseJobStatus(res);
                    // Dropping the cache entry for this index keeps the next pre-check from
                    // reporting this job again.
                    if (jobStatus == JobStatus.DONE) {
                        notifier.notifyJobStatus(printJob.getJobId(), jobStatus);
                        lastJobStatusCache.remove(this.index.getValue());
                        return true;
                    }
                    DriverStatus driverStatus = parseDriverStatus(res);
                    notifier.notifyJobStatus(printJob.getJobId(), jobStatus);
                    notifier.notifyDriverStatus(driverStatus);
                    return false;
                } catch (IOException e1) {
                    logger.warn("transmit job done, read status timeout!", e1);
                    return handleStatusReadTimeout(lpcChannel, printJob);
                }
            } else {
                // Without prevent-throw no reply is read, so success is reported as soon as
                // writing finishes.
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJob.getPuid(), printJob.getJobId(), true);
                notifier.notifyJobStatus(printJob.getJobId(), JobStatus.DONE);
                return true;
            }
        } catch (JobBuildException e) {
            onTransmitError(printJob, isConnectTimeout, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(printJob.getPuid(), printJob.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            return false;
        } catch (Exception e) {
            onTransmitError(printJob, isConnectTimeout, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(printJob.getPuid(), printJob.getJobId(), false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e));
            return false;
        }
    }

    /**
     * Records the error on the channel, logs it, and reports the job as TIMEOUT or FAULT by the
     * flag, each time followed by a DISCONNECT driver status. The exit-bitmap task is submitted
     * only for prevent-throw jobs that entered bitmap mode, and only when a controller exists.
     */
    public void onTransmitError(PrintJobWrapper printJob, boolean isConnectTimeout, Exception e) {
        final LPCBluetoothChannel lpcChannel = (LPCBluetoothChannel) channel;
        lpcChannel.errorReason = ErrorReason.msgOf(e);
        PrinterModuleMDCHelper.recordJobException(printJob, e);
        this.logger.error("onTransmit() ip:{},errorReason:{} exception", lpcChannel.getAddress(), ((AbstractChannelV2) channel).errorReason, e);
        if (printJob.isEnablePreventThrow() && bitmapMode && controller != null) {
            controller.submitTask(DriverControlTaskRegistry.getTask(DriverControlType.EXIT_BITMAP_MODE));
        }
        notifier.notifyJobStatus(printJob.getJobId(), isConnectTimeout ? JobStatus.TIMEOUT : JobStatus.FAULT);
        notifier.notifyDriverStatus(DriverStatus.DISCONNECT);
    }

    public static Logger getLogger2() {
        return LOGGER2;
    }

    /**
     * Mutable short holder, so the current index can be replaced or shared through setIndex and
     * getIndex; the no-argument constructor leaves the value at 0.
     */
    static class Index {
        private volatile short value;

        public Index(short value) {
            this.value = value;
        }

        public Index() {
        }

        public short getValue() {
            return value;
        }

        public void setValue(short value) {
            this.value = value;
        }
    }

    /**
     * Cache entry pairing a job id with a status; onTransmit reads only the job id.
     */
    static class LastJobStatus {
        private String jobId;
        private JobStatus jobStatus;

        public LastJobStatus(String jobId, JobStatus jobStatus) {
            this.jobId = jobId;
            this.jobStatus = jobStatus;
        }

        public String getJobId() {
            return jobId;
        }

        public JobStatus getJobStatus() {
            return jobStatus;
        }

        public void setJobId(String jobId) {
            this.jobId = jobId;
        }

        public void setJobStatus(JobStatus jobStatus) {
            this.jobStatus = jobStatus;
        }
    }

    /**
     * Replacing the holder or the cache takes effect on the next onTransmit, which reads both from
     * these fields.
     */
    public void setIndex(Index index) {
        this.index = index;
    }

    public void setLastJobStatusCache(LruCache<Short, LastJobStatus> lastJobStatusCache) {
        this.lastJobStatusCache = lastJobStatusCache;
    }

    public Index getIndex() {
        return index;
    }

    public LruCache<Short, LastJobStatus> getLastJobStatusCache() {
        return lastJobStatusCache;
    }
}
