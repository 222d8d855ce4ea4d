/*
 * Sends print jobs to a printer over a parallel-port channel and reports how each job ended.
 * onTransmit sets the channel read timeout, then runs the job builder. The builder's callbacks
 * write each built chunk to the channel and add its size to the transmit-size counter kept by
 * PrinterModuleMDCHelper. On success it waits, reports positive feedback and notifies driver OK
 * and job DONE. On any exception it calls handleError, reports a failure whose alarm text depends
 * on the exception type, and returns false; the channel is closed on every path.
 */
package com.sankuai.erp.core.driver.parallel;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.PreventThrowTransmitter;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.monitor.JobAlarmMsg;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

/**
 * 通过并口传输的发送端
 *
 */
public class ParallelTransmitter extends PreventThrowTransmitter<CommonJobBuilder, ParallelChannel> {

    private static final Logger logger = LoggerFactory.getLogger("ParallelTransmitter");

    /**
     * Derives a timeout from the data length. Example: with dataLength 100, fullData false and
     * getReadTimeout(false) = R, the length becomes 1200, the count 2400 + R, and with flow
     * control already applied the result is 4800 + 2R.
     */
    @Override
    public int calculateTimeout(int dataLength, boolean alreadyFlowControl, boolean fullData) {
        int initDelay;
        int timeoutCount;
        int timeoutLength;

        initDelay = getReadTimeout(fullData);
        // A negative length is clamped to 0, so the result falls back to the read timeout alone
        // (doubled under flow control).
        dataLength = Math.max(dataLength, 0);
        // Partial data is weighted twelve times per byte compared with full data.
        timeoutLength = fullData ? dataLength : dataLength * 12;
        timeoutCount = timeoutLength * 2;

        timeoutCount += initDelay;
        if (alreadyFlowControl) {
            // The doubling covers the read timeout as well as the length-based part, because it is
            // added first.
            timeoutCount *= 2;
        }
        return timeoutCount;
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {
        try {
            logger.info("开始连接，jobid:{}, puid:{}", jobWrapper.getJobId(), jobWrapper.getPuid());
            // The read timeout is set before build starts, because every channel write happens
            // inside the builder callbacks.
            channel.setReadTimeout(connectionParameter.getConnectTimeout());

            logger.info("开始转换，jobid:{}, puid:{}", jobWrapper.getJobId(), jobWrapper.getPuid());
            // Each callback writes its data to the channel, then adds the written byte count to
            // the transmit-size counter keyed by this job's id.
            jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                    // bitmapMode is only ever set to true here, never cleared, so one bitmap chunk
                    // marks the transmitter as in bitmap mode.
                    if (renderType.isBitmap()) {
                        bitmapMode = true;
                    }
                    // The buffer size and the write interval both depend on whether the chunk is a
                    // bitmap; the interval also scales with the chunk length.
                    channel.writeData(data, getBufferSize(renderType.isBitmap())
                            , calculateInterval(data.length, renderType.isBitmap()));

                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                }

                @Override
                public void onBuildProgress(byte[] data, ReceiptRenderType renderType, int status) throws Exception {
                    // A positive status is passed to writeData as the interval argument, with the
                    // whole array as the buffer size. A status of 0 or below goes through the same
                    // path as onBuildSuccess.
                    if (status > 0) {
                        if (renderType.isBitmap()) {
                            bitmapMode = true;
                        }
                        channel.writeData(data, data.length, status);

                        PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), data.length);
                    } else {
                        onBuildSuccess(data, renderType);
                    }
                }

                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    // Raw bytes are written in one chunk, using the flow-control transmit read
                    // timeout rather than a computed interval.
                    channel.writeChunk(bytes, packageFlowControl.getTransmitReadTimeout());

                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), bytes.length);
                }
            });
            logger.info("发送完成，jobid:{}, puid:{}", jobWrapper.getJobId(), jobWrapper.getPuid());
            // Waits 1000 when getSolinger() is 0, otherwise the configured waiting time, before
            // the job is reported and marked DONE.
            CommonUtils.quietSleep(HornUtil.getSolinger() == 0 ? 1000L : HornUtil.getWaitingTime());
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
            notifier.notifyDriverStatus(DriverStatus.OK);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (CnxException e) {
            handleError(jobWrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(jobWrapper.getPuid(), jobWrapper.getJobId(), false,
                     JobAlarmMsg.formatAlarmMessage(JobAlarmMsg.DEVICE_EXCEPTION_ERROR_MSG, e));
            return false;
        } catch (JobBuildException e) {
            handleError(jobWrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(jobWrapper.getPuid(), jobWrapper.getJobId(), false,
                     JobAlarmMsg.formatAlarmMessage(JobAlarmMsg.JOB_BUILD_ERROR_MSG, e));
            return false;
        } catch (IOException | TransmitterException e) {
            handleError(jobWrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            return false;
        } catch (Exception e) {
            handleError(jobWrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(jobWrapper.getPuid(), jobWrapper.getJobId(), false,
                     JobAlarmMsg.formatAlarmMessage(JobAlarmMsg.UNKNOWN_ERROR_MSG, e));
            return false;
        } finally {
            // Closing in finally releases the channel after both success and failure, including
            // the early return false paths.
            channel.close();
        }
        return true;
    }

    /**
     * 通过并口传输的发送端
     *
     * @param puid              打印机的唯一识别号
     * @param driverRecords     打印机的相关记录
     * @param connectionParams  连接打印机需要的参数
     * @param printJobBuilder   打印机的构造器
     * @param channel           打印写入流
     * @param instructionSet    打印机指令集
     * @param notifier          打印机状态通知者
     * @param driverConfig      打印机的配置
     * @param driverStatus      打印机状态控制器
     */
    public ParallelTransmitter(final String puid,
                               DriverRecords driverRecords,
                               DriverParameter connectionParams,
                               CommonJobBuilder printJobBuilder,
                               ParallelChannel channel,
                               InstructionSet instructionSet,
                               Notifier notifier,
                               DriverConfigWrapper driverConfig,
                               Controller driverStatus) {

        // All collaborators go to the base class, which supplies the channel, jobBuilder,
        // notifier, connectionParameter and packageFlowControl fields used above.
        super(puid, driverRecords, connectionParams, printJobBuilder, channel,
                instructionSet, notifier, driverConfig, driverStatus);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
