package com.sankuai.erp.core.driver.com;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AbstractTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.DriverTaskEnum;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;

/**
 * 串口连接
 */
public class CommTransmitter extends AbstractTransmitter<CommonJobBuilder> {

    /**
     * Jobs go through onTransmit, which checks status before sending and waits for a feedback byte
     * afterwards. onOpenCashBox sends without either check.
     */
    final Logger logger = LoggerFactory.getLogger("ComTransmitter");
    /**
     * 是否是点阵模式
     */
    protected volatile boolean bitmapMode = false;
    /**
     * 打印机指令集
     */
    protected final DriverInstructionSet instructionSet;

    public CommTransmitter(String puid, DriverRecords records, DriverParameter parameter, JobQueue jobQueue,
                           CommonJobBuilder jobBuilder, Channel channel, DriverInstructionSet instructionSet,
                           Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, records, parameter, jobQueue, jobBuilder, channel, notifier, driverConfigWrapper);

        this.instructionSet = instructionSet;
    }

    /**
     * 轮询打印反馈，超时返回 false
     */
    private boolean waitPrintFeedback(ICommChannel channel, int feedbackSize) {


        byte[] feedback;

        // The timeout is checked only before each query, so the last query can run past
        // getQueryFeedBackTimeout by up to its own read wait.
        long beginTimeValue = TimeUtils.nowMillis();

        // Repeats the query until the first reply byte is 0. feedbackSize is passed as the read
        // timeout, not as a length, and one byte is read each time. An empty or null reply makes
        // feedback[0] throw, which onTransmit reports as TIMEOUT.
        do {
            final long timeUsed = TimeUtils.nowMillis() - beginTimeValue;
            if (timeUsed > connectionParameter.getQueryFeedBackTimeout()) {
                logger.warn("{}: queryFeedback() 读取状态超时", this.puid);
                return false;
            }

            //发送查询指令
            feedback = channel.transmitWithResult2(new CommonEscInstrutionSet().setCodePage(), 1, feedbackSize);
            logger.info("{}: sendPrintFeedback(), feedback: {}", this.puid, ByteUtil.toSpacedHex(feedback));

        } while (!isFeedbackOk(feedback[0]));

        return true;
    }

    /**
     * Negative lengths count as 0. The base is getReadTimeout(needHnCode). Each unit adds 24
     * when needHnCode is false and 2 when it is true, and isFeiFenFormat doubles the whole sum.
     * Example: with base b and length 10, needHnCode false gives b + 240, or 2b + 480 with
     * isFeiFenFormat.
     */
    @Override

    public int calcReadTimeout(int dataLength, boolean isFeiFenFormat, boolean needHnCode) {
        dataLength = Math.max(dataLength, 0);
        int dataLength4Transmit = getReadTimeout(needHnCode) + (needHnCode ? dataLength : (dataLength << 3) + (dataLength << 2)) * 2;
        return isFeiFenFormat ? dataLength4Transmit << 1 : dataLength4Transmit;
    }

    /**
     * Sends without a status query or a feedback wait, and reports DONE once the builder returns.
     * A non-serial channel returns without any job status. Any exception reports FAULT.
     */
    @Override

    protected void onOpenCashBox(final PrintJobWrapper wrapper) {
        final Channel channel = this.channel;
        if (!(channel instanceof ICommChannel)) {
            return;
        }

        final ICommChannel commChannel = (ICommChannel) channel;
        try {
            if (!commChannel.isOpen()) {
                commChannel.ensureOpen();
            }

            jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override

                public void onBuildSuccess(byte[] jobData, ReceiptRenderType currentReceiptRenderType) throws Exception {

                }

                @Override

                public void onBytesReady(byte[] bytes) throws Exception {
                    // onBuildSuccess above is empty, so only bytes delivered here reach the
                    // printer.
                    commChannel.transmit2(bytes, getReadTimeout(wrapper.isBitmap()));
                }
            });

            notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);

        } catch (Exception e) {

            logger.error("onOpenCashBox() exception", e);
            notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
        }
    }

    /**
     * The order matters. Leftover bitmap state is flushed, ASB is closed and stale input is
     * discarded before the status query, so old bytes are not read as its reply.
     */
    @Override

    protected boolean onTransmit(PrintJobWrapper wrapper) {
        final Channel channel = this.channel;
        if (!(channel instanceof ICommChannel)) {
            return false;
        }

        final ICommChannel commChannel = (ICommChannel) channel;
        // 等待反馈阶段的异常按超时处理，之前的异常按故障处理
        boolean waitingFeedback = false;
        try {
            //退出点阵模式
            exitBitmapMode();

            //关闭ASB
            commChannel.transmit2(instructionSet.getEscInstructionSet().closeAsb(), getReadTimeout(false));
            // 关闭ASB后清空串口缓存中残留的数据
            commChannel.discardReadData();

            //发送查询指令 查看打印机状态
            DriverStatus status = queryStatus(commChannel);
            // Any status other than OK stops the job before data is sent and is mapped to a job
            // status.
            if (DriverStatus.OK != status) {
                logger.error("onTransmit() puid: {} detector jobId: {} failed, status: {}", this.puid, wrapper.getJobId(), status.getStatus());

                notifier.notifyDriverStatus(status);
                notifier.notifyJobStatus(wrapper.getJobId(), CommonUtils.toJobStatus(status));
                return false;
            }

            //发送打印数据

            int feedbackSize = sendJobData(wrapper, commChannel);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(wrapper.getPuid(), wrapper.getJobId(), true);
            // 每次打完任务后清空串口缓存中残留的数据
            commChannel.discardReadData();
            // sendJobData's return value is scaled here into the feedback read timeout. isRepeat
            // selects the doubling, and isBitmap selects the base and the per-unit factor.
            feedbackSize = calcReadTimeout(feedbackSize, wrapper.isRepeat(), wrapper.isBitmap());
            bitmapMode = false;
            // From here on, exceptions count as TIMEOUT rather than FAULT.
            waitingFeedback = true;
            //打印完毕发送查询指令 查看打印机状态
            if (!waitPrintFeedback(commChannel, feedbackSize)) {
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), false);
                notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.TIMEOUT);
                return false;
            }
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), true);
            notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);
            return true;

        } catch (Exception e) {
            logger.error("mPuid:{} onTransmit() exception", this.puid, e);
            PrinterModuleMDCHelper.recordJobException(wrapper, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(wrapper.getPuid(), wrapper.getJobId(), false);
            notifier.notifyJobStatus(wrapper.getJobId(), waitingFeedback ? JobStatus.TIMEOUT : JobStatus.FAULT);
        }
        // Reached only after an exception. If it struck mid bitmap transfer, bitmapMode is still
        // set, so an EXIT_BITMAP task is requested.
        if (bitmapMode) {

            notifier.notifyDriverExecuteTask(DriverTaskEnum.EXIT_BITMAP);
        }

        return false;
    }

    /**
     * 退出点阵模式
     */
    protected boolean exitBitmapMode() throws Exception {
        // Acts only when an earlier bitmap transfer did not reach the line that clears bitmapMode.
        // Assumes the channel is an ICommChannel; onTransmit checks that before calling.
        if (!bitmapMode) {
            return true;
        }
        ICommChannel commChannel = (ICommChannel) this.channel;
        logger.info("exit bitmap mode");

        // 72 << 5 = 2304 zero bytes, sent with the non-bitmap buffer size. An exception leaves
        // bitmapMode set.
        final byte[] data = new byte[72 << 5];
        Arrays.fill(data, (byte) 0);

        //发送点阵模式 结束指令
        commChannel.transmitWithFlowControl2(data, getBufferSize(false), connectionParameter.getConnectTimeout());
        bitmapMode = false;
        return true;
    }

    /**
     * 判断打印机状态
     */
    DriverStatus queryStatus(ICommChannel channel) {
        return channel.queryDriverStatus2();
    }

    /**
     * 判断打印机响应状态
     */
    boolean isFeedbackOk(byte status) {
        // Only a zero byte counts as success; any set bit keeps waitPrintFeedback polling.
        return (status == (byte) 0x0);
    }


    /**
     * 发送打印任务数据
     */
    protected int sendJobData(final PrintJobWrapper wrapper, final ICommChannel channel) throws Exception {

        // onTransmit uses the value returned by build as the length for calcReadTimeout.
        return jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {
            @Override

            public void onBuildProgress(byte[] bytes, ReceiptRenderType type, int progress) throws Exception {

                // Progress of 0 or below is sent as a complete job through onBuildSuccess.
                if (progress <= 0) {
                    //若进度为0  直接打印
                    onBuildSuccess(bytes, type);
                    return;
                }
                // bitmapMode stays true only while a bitmap chunk is in flight. If the send
                // throws, it is left set, which exitBitmapMode and onTransmit rely on. It is
                // volatile, so a read on another thread sees the write.
                bitmapMode = type.isBitmap();
                int timeout = connectionParameter.getConnectTimeout();
                channel.transmitWithFlowControl2(bytes, getBufferSize(type.isBitmap()), timeout);

                bitmapMode = false;

                PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), bytes.length);
            }

            @Override

            public void onBytesReady(byte[] bytes) throws Exception {
                int timeout = connectionParameter.getConnectTimeout();
                // Sent without flow control, unlike the other two callbacks, and without touching
                // bitmapMode.
                channel.transmit2(bytes, timeout);
                PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), bytes.length);
            }

            @Override

            public void onBuildSuccess(byte[] jobData, ReceiptRenderType receiptRenderType) throws Exception {

                bitmapMode = receiptRenderType.isBitmap();
                int timeout = connectionParameter.getConnectTimeout();
                channel.transmitWithFlowControl2(jobData, getBufferSize(receiptRenderType.isBitmap()), timeout);
                bitmapMode = false;

                PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), jobData.length);

            }
        });
    }

}
