/*
 * Sends one print job over a channel and, when the job enables prevent-throw, checks the printer
 * status before sending and waits for a printer feedback byte afterwards before reporting success.
 * onTransmit drives the flow: an optional status pre-check, then jobBuilder.build writing bytes
 * through listener callbacks, then either a fixed sleep or awaitFeedback. Every exit path reports
 * a job status through the notifier, and the finally block closes the channel. The bitmapMode flag
 * carries over between jobs: build callbacks set it, a successful feedback clears it, the next
 * prevent-throw job submits an exit-bitmap control task and clears it, and handleError cancels
 * that task. onOpenBox sends a cash-drawer job with no status check or feedback wait.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.assistant.control.DriverControlTaskRegistry;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverControlType;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.networkV2.AbstractTransmitterV2;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.monitor.JobAlarmMsg;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

/**
 * 防飞单传输器
 */
public class PreventThrowTransmitter<T extends BaseJobBuilder, T1 extends AbstractChannelV2>
        extends AbstractTransmitterV2<T, T1> {
    /**
     * Sleep used after sending a job without prevent-throw when HornUtil.getSolinger() returns 0;
     * otherwise HornUtil.getWaitingTime() is used.
     */
    protected static final int DEFAULT_WAIT_MS = 1000;

    /**
     * Falls back to a logger created here when the base class getLogger() returns null.
     */
    protected final Logger logger2;
    /**
     * Stays null unless the instruction set is ESC; the ASB close and queryFeedback2 use it only
     * on paths where the ESC check has passed.
     */
    protected EscInstructionSet escInstructionSet;

    /**
     * 是否是位图模式，默认非位图模式
     */
    protected volatile boolean bitmapMode = false;

    /**
     * The constructor passes every argument to the base class first; the ESC cast and the logger
     * choice below depend on state the base class sets up.
     */
    public PreventThrowTransmitter(String puid, DriverRecords driverRecords, DriverParameter connectionParameter,
                                   T jobBuilder, T1 channel, InstructionSet instructionSet, Notifier notifier,
                                   DriverConfigWrapper driverConfigWrapper, Controller controller) {
        super(puid, driverRecords, connectionParameter, jobBuilder,
                channel, instructionSet, notifier, driverConfigWrapper, controller);
        if (instructionSet instanceof EscInstructionSet) {
            this.escInstructionSet = (EscInstructionSet) instructionSet;
        }

        if (getLogger() == null) {
            logger2 = LoggerFactory.getLogger("PreventThrowTransmitter");
        } else {
            logger2 = getLogger();
        }
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper printJobWrapper) {
        // Becomes true only just before the feedback wait, so an exception thrown while waiting is
        // reported by handleError as TIMEOUT rather than FAULT.
        boolean lastStepDone = false;

        try {
            logger2.info("开始连接，jobid:{}, puid:{}", printJobWrapper.getJobId(), printJobWrapper.getPuid());

            // The read timeout is set to the connect timeout for the whole job, covering both the
            // status query and the writes.
            channel.setReadTimeout(connectionParameter.getConnectTimeout());

            if (printJobWrapper.isEnablePreventThrow()) {
                final DriverStatus detectStatus;
                //关闭ASB仅限于ESC指令集
                if (instructionSet instanceof EscInstructionSet) {
                    byte[] asbCloseCommand = this.escInstructionSet.closeAsb();
                    // Automatic status back must be closed first, so unsolicited status bytes
                    // don't mix with the status query reply; the 100 ms pause lets the printer act
                    // on it.
                    channel.writeChunk(asbCloseCommand, this.packageFlowControl.getTransmitReadTimeout());
                    CommonUtils.quietSleep(100);
                }
                // Drops any bytes already buffered so the status query below reads only its own
                // reply.
                channel.discardPendingData();
                detectStatus = channel.queryDriverStatus(this.getReadTimeout(printJobWrapper.isBitmap()));
                if (DriverStatus.OK != detectStatus) {
                    logger2.warn("onTransmit() puid: {} detector jobId: {} failed, status: {}",
                            puid, printJobWrapper.getJobId(), detectStatus.getStatus());
                    notifier.notifyDriverStatus(detectStatus);
                    notifier.notifyJobStatus(printJobWrapper.getJobId(), CommonUtils.toJobStatus(detectStatus));
                    // Returns without building or sending anything; the finally block still closes
                    // the channel.
                    return false;
                }
                //假如之前是位图模式则要退出位图模式
                if (this.bitmapMode && this.controller != null) {
                    controller.submitTask(DriverControlTaskRegistry.getTask(DriverControlType.EXIT_BITMAP_MODE));
                    this.bitmapMode = false;
                }
            }

            logger2.trace("开始转换，jobid:{}", printJobWrapper.getJobId());
            //创建任务
            final int jobSize = jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildProgress(byte[] jobBytes, ReceiptRenderType renderType, int threshold)
                        throws Exception {
                    // A threshold of zero or less means no explicit pacing, so the chunk is sent
                    // through onBuildSuccess with the computed buffer size and interval.
                    if (threshold <= 0) {
                        onBuildSuccess(jobBytes, renderType);
                        return;
                    }
                    if (renderType.isBitmap()) {
                        bitmapMode = true;
                    }
                    // With a positive threshold the whole chunk length is passed as the buffer
                    // size and the threshold as the third argument.
                    channel.writeData(jobBytes, jobBytes.length, threshold);
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), jobBytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] jobBytes, ReceiptRenderType renderType) throws Exception {
                    if (renderType.isBitmap()) {
                        bitmapMode = true;
                    }
                    // Buffer size and send interval both depend on whether the render type is
                    // bitmap; the interval also scales with the byte count.
                    channel.writeData(
                            jobBytes,
                            getBufferSize(renderType.isBitmap()),
                            calculateInterval(jobBytes.length, renderType.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), jobBytes.length);
                }

                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    // Raw bytes from the builder bypass the paced write and go out as one chunk
                    // with the transmit read timeout.
                    channel.writeChunk(bytes, packageFlowControl.getTransmitReadTimeout());
                    PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), bytes.length);
                }
            });
            logger2.info("发送完成，jobid:{}, puid:{}", printJobWrapper.getJobId(), printJobWrapper.getPuid());

            //非防飞单模式：等待一段时间后即视为完成
            if (!printJobWrapper.isEnablePreventThrow()) {
                long sleepTime = HornUtil.getSolinger() == 0 ? DEFAULT_WAIT_MS : HornUtil.getWaitingTime();
                CommonUtils.quietSleep(sleepTime);
            } else {
                // Bytes received while sending are dropped so they can't be taken as the
                // completion feedback.
                channel.discardPendingData();
                int timeout = calculateTimeout(jobSize, printJobWrapper.isRepeat(), printJobWrapper.isBitmap());
                lastStepDone = true;

                // On timeout the job is reported as TIMEOUT, and bitmapMode stays set so the next
                // prevent-throw job submits the exit-bitmap task.
                if (!awaitFeedback(timeout)) {
                    PrinterMonitorReporter.getInstance()
                            .reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
                    notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.TIMEOUT);
                    return false;
                }

                // A confirmed print clears bitmapMode, so no exit-bitmap task is submitted for the
                // next job.
                bitmapMode = false;
            }

            // Reached both after the fixed sleep and after a confirmed feedback, so
            // non-prevent-throw jobs are always reported DONE once sending succeeds.
            PrinterMonitorReporter.getInstance()
                    .reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), true);
            notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.DONE);

            return true;
        } catch (CnxException e) {
            // Each catch calls handleError first, which sends the job and driver status; the
            // catches differ only in what they report to the monitor.
            handleError(printJobWrapper, lastStepDone, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(printJobWrapper.getPuid(), printJobWrapper.getJobId(),
                    false, JobAlarmMsg.formatAlarmMessage("设备异常报错 ", e));
            return false;
        } catch (JobBuildException e) {
            handleError(printJobWrapper, lastStepDone, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(printJobWrapper.getPuid(), printJobWrapper.getJobId(),
                    false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            return false;
        } catch (IOException | TransmitterException e) {
            handleError(printJobWrapper, lastStepDone, e);
            // IO and transmitter failures are reported as a failed feedback with no alarm
            // description, unlike the other catches.
            PrinterMonitorReporter.getInstance()
                    .reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
            return false;
        } catch (Exception e) {
            handleError(printJobWrapper, lastStepDone, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(printJobWrapper.getPuid(), printJobWrapper.getJobId(),
                    false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e));
            return false;
        } finally {
            // Runs on every path, including the early returns, so each call opens and closes the
            // channel once.
            channel.close();
        }
    }

    /**
     * 打开钱箱任务
     */
    @Override
    protected void onOpenBox(final PrintJobWrapper printJobWrapper) {
        // Unlike onTransmit, there is no status pre-check, no feedback wait and no bitmapMode
        // tracking; DONE is sent as soon as the build and writes finish.
        try {
            channel.setReadTimeout(connectionParameter.getConnectTimeout());

            jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildSuccess(byte[] jobBytes, ReceiptRenderType renderType) throws Exception {
                    channel.writeData(jobBytes,
                            getBufferSize(renderType.isBitmap()),
                            calculateInterval(jobBytes.length, renderType.isBitmap()));
                }

                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    channel.writeChunk(bytes, packageFlowControl.getTransmitReadTimeout());
                }
            });

            notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.DONE);
        } catch (Exception e1) {
            logger2.error("onOpenCashBox() exception", e1);
            // 打开钱箱不向外发通知，只告诉本次的job的状态
            notifier.notifyJobStatus(printJobWrapper.getJobId(), JobStatus.FAULT);
        } finally {
            // The channel is closed whether the drawer job succeeded or not.
            channel.close();
        }
    }

    /**
     * Polls one status byte at a time until a feedback byte shows completion, a read returns
     * nothing, or more than timeout milliseconds pass since the start.
     */
    protected boolean queryFeedback2(int timeout) throws Exception {
        if (Environment.CONFIG.isOffLine()) {
            logger2.trace("开始查询状态！！！！！！！！！！！！！！！！！");
        }
        long beginTime = TimeUtils.nowMillis();

        while (true) {
            // Elapsed time is checked before each read, so a reply that keeps both bits set keeps
            // polling until the timeout expires.
            if (TimeUtils.nowMillis() - beginTime > timeout) {
                logger2.info("{}: queryFeedback() 读取状态超时", puid);
                return false;
            }
            // A fresh one-byte buffer on each pass keeps an earlier reply from being read again.
            byte[] dataStatus = new byte[1];
            if (Environment.CONFIG.isOffLine()) {
                logger2.trace("进入detector()！！！！！！！！！！！！！！！！！");
            }
            // The bytes from setCodePage() are sent as the query for the status read, with the
            // connect timeout and the overall timeout.
            int readSize = channel.readStatus(escInstructionSet.setCodePage(),
                    dataStatus, connectionParameter.getConnectTimeout(), timeout
            );
            logger2.debug("{}: sendPrintFeedback(), feedback: readSize = {}, content = {}",
                    puid, readSize, ByteUtil.toSpacedHex(dataStatus)
            );
            // A read of zero or fewer bytes ends the wait as failed at once, without waiting for
            // the timeout.
            if (readSize <= 0) {
                return false;
            }
            // Per isFeedbackIncomplete, a byte with bit 3 or bit 4 clear (as ByteUtil.isBitOne
            // numbers them) ends the wait as success; a byte with both bits set sends the loop
            // round again.
            if (isFeedbackIncomplete(dataStatus[0])) {
                try {
                    if (Environment.CONFIG.isOffLine()) {
                        logger2.trace("发送字体指令！！");
                    }
                    // Font style is reset after the print, and a failure here is only logged, so
                    // the job still counts as confirmed.
                    channel.writeChunk(escInstructionSet.setFontStyle(false, false, false),
                            packageFlowControl.getTransmitReadTimeout()
                    );
                } catch (Exception e3) {
                    logger2.error("{} onTransmit() font clear exception", puid, e3);
                }
                return true;
            }
        }
    }

    /**
     * Used by every catch in onTransmit: records the error on the channel and in MDC, then reports
     * the job as TIMEOUT or FAULT according to lastStepDone, and the driver as DISCONNECT.
     */
    public void handleError(PrintJobWrapper printJobWrapper, boolean lastStepDone, Exception e) {
        channel.errorReason = ErrorReason.msgOf(e);
        PrinterModuleMDCHelper.recordJobException(printJobWrapper, e);
        logger2.warn("onTransmit() mPuid:{},errorReason:{} exception", channel.puid, channel.errorReason, e);
        //防飞单且处于位图模式时处理退出位图模式任务
        if (printJobWrapper.isEnablePreventThrow() && this.bitmapMode && this.controller != null) {
            controller.cancelTask(DriverControlTaskRegistry.getTask(DriverControlType.EXIT_BITMAP_MODE));
        }
        notifier.notifyJobStatus(printJobWrapper.getJobId(),
                lastStepDone ? JobStatus.TIMEOUT : JobStatus.FAULT);
        notifier.notifyDriverStatus(DriverStatus.DISCONNECT);
    }

    /**
     * 等待二进制ESC指令集打印反馈
     *
     * @param timeout 超时等待时间
     * @throws Exception 查询异常
     */
    public boolean awaitFeedback(int timeout) throws Exception {
        // Only ESC printers are polled for feedback; for other instruction sets the result comes
        // from defaultWait.
        if (instructionSet instanceof EscInstructionSet) {
            return queryFeedback2(timeout);
        } else {
            // 其他指令集暂时都认为打印成功
            return defaultWait(timeout);
        }
    }

    /**
     * 判断打印反馈内容
     *
     * @param feedBack 反馈内容
     * @return 是否打印完成
     */
    private boolean isFeedbackIncomplete(byte feedBack) {
        // 第3位或第4位不为1时，认为打印完成
        return !ByteUtil.isBitOne(feedBack, 3) || !ByteUtil.isBitOne(feedBack, 4);
    }

    /**
     * 默认的打印反馈等待
     *
     * @param milliSeconds 时长
     * @return 固定true
     * @throws Exception 子类实现可能抛出的异常
     */
    protected boolean defaultWait(int milliSeconds) throws Exception {
        // Always true here, so non-ESC prevent-throw jobs are reported DONE right after sending;
        // subclasses can override it to wait.
        return true;
    }
}
