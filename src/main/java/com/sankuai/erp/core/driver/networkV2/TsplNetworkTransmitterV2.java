/*
 * Sends one print job over a network channel. The job builder produces bytes and hands them to a
 * listener, which writes them to the channel and adds their size to the job's monitoring data. On
 * success the transfer is reported and the job is marked DONE. A build failure marks only the job
 * FAULT, while any other exception also reports the driver as disconnected. In every case the
 * channel is closed when the method ends.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.ErrorReason;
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
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 网络打印机传输类
 *
 */
public class TsplNetworkTransmitterV2 extends PreventThrowTransmitter<CommonJobBuilder, NetworkChannelV2> {

    private static final Logger logger = LoggerFactory.getLogger("TsplNetworkTransmitter");

    public TsplNetworkTransmitterV2(String puid, DriverRecords records, DriverParameter parameter,
                                    CommonJobBuilder jobBuilder, NetworkChannelV2 channel, InstructionSet instructionSet,
                                    Notifier notifier, DriverConfigWrapper configWrapper, Controller controller) {
        super(puid, records, parameter, jobBuilder, channel, instructionSet, notifier, configWrapper, controller);
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {

        try {
            // The connect timeout from the connection parameters is applied as the read timeout
            // before any bytes are built or written.
            channel.setReadTimeout(connectionParameter.getConnectTimeout());
            jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    // Raw chunks are written with the transmit read timeout from the package flow
                    // control. The size is recorded only after the write returns, so a failed
                    // write adds nothing to the job's data size.
                    channel.writeChunk(bytes, packageFlowControl.getTransmitReadTimeout());
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), bytes.length);
                }

                @Override
                public void onBuildSuccess(byte[] renderBytes, ReceiptRenderType receiptRenderType) throws Exception {
                    // The finished render goes out through flow-controlled writeData. Its buffer
                    // size depends on whether the receipt was rendered as a bitmap, and its
                    // interval is computed from the byte count and the same bitmap flag.
                    channel.writeData(renderBytes, getBufferSize(receiptRenderType.isBitmap()),
                            calculateInterval(renderBytes.length, receiptRenderType.isBitmap()));
                    PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), renderBytes.length);
                }
            });

            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
            // Reached only when the build and every write returned without throwing.
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.DONE);
        } catch (JobBuildException e) {
            channel.errorReason = ErrorReason.msgOf(e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            logger.error("onTransmit() ip:{},errorReason:{} exception", channel.ip, channel.errorReason, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(
                    jobWrapper.getPuid(), jobWrapper.getJobId(), false,JobAlarmMsg.formatAlarmMessage("任务构建报错 ",e));
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return false;
        } catch (Exception e) {
            channel.errorReason = ErrorReason.msgOf(e);
            PrinterModuleMDCHelper.recordJobException(jobWrapper, e);
            logger.error("onTransmit() ip:{},errorReason:{} exception", channel.ip, channel.errorReason, e);
            //非预期异常，认为打印机断开连接。
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(
                    jobWrapper.getPuid(), jobWrapper.getJobId(), false,JobAlarmMsg.formatAlarmMessage("未知报错 ",e));
            // Any other exception is taken as a lost connection, so the driver goes to DISCONNECT
            // before the job is marked FAULT.
            notifier.notifyDriverStatus(DriverStatus.DISCONNECT);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return false;
        } finally {
            // Runs on success and on both failure paths, before the true or false result is
            // returned.
            channel.close();
        }
        return true;
    }
}
