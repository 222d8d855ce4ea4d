/*
 * Sends a print job to a Telpo printer in one pass. It checks the connection first, collects the
 * complete built job in memory, records its total size, and then hands the whole buffer to the
 * channel. The channel writes it in paced slices. Success reports DONE, and every failure reports
 * TIMEOUT.
 */
package com.sankuai.erp.print.driver.serial;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AbstractTransmitter;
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
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TelpoSerialTransmitter extends AbstractTransmitter<CommonJobBuilder> {
    private static final Logger logger = LoggerFactory.getLogger(TelpoSerialTransmitter.class.getSimpleName());

    public TelpoSerialTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter, JobQueue queue, CommonJobBuilder builder, Channel channel, Notifier notifier, DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, parameter, queue, builder, channel, notifier, driverConfigWrapper);
    }

    /**
     * Returns false without notifying when the channel is not a TelpoSerialChannel. A reset
     * failure in checkConnection happens before any bytes are built and is handled by whichever
     * catch matches its type. Buffering the whole job means the size recorded is the full job and
     * nothing reaches the printer if building fails partway. Each failure records the exception,
     * reports to the monitor and returns false. The finally block closes the buffer on every path.
     */
    @Override
    protected boolean onTransmit(final PrintJobWrapper wrapper) {
        if (!(this.channel instanceof TelpoSerialChannel)) {
            return false;
        }
        TelpoSerialChannel sc = (TelpoSerialChannel) this.channel;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            sc.checkConnection();

            // collect the whole job first, then send it in chunks
            this.jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) throws Exception {
                    byteArrayOutputStream.write(bytes);
                }

                @Override
                public void onBuildSuccess(byte[] tail, ReceiptRenderType renderType) throws Exception {
                    byteArrayOutputStream.write(tail);
                }
            });
            PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), byteArrayOutputStream.size());
            // Slice size and pause actually come from the channel's own flow settings; the buffer
            // size and computed interval passed here are not read by transmitChunked.
            sc.transmitChunked(
                byteArrayOutputStream.toByteArray(),
                this.flowControlParameter.getBuffer(),
                calculateInterval(byteArrayOutputStream.size(), wrapper.isBitmap())
            );
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), true);
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);
            return true;
        } catch (JobBuildException e) {
            logger.exception("onTransmit() JobBuildException", e);
            PrinterModuleMDCHelper.recordJobException(wrapper, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.TIMEOUT);
            return false;
        } catch (TransmitterException | IOException ex) {
            logger.exception("onTransmit() TransmitterException", ex);
            PrinterModuleMDCHelper.recordJobException(wrapper, ex);
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), false);
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.TIMEOUT);
            return false;
        } catch (Exception e2) {
            logger.exception("onTransmit() exception", e2);
            PrinterModuleMDCHelper.recordJobException(wrapper, e2);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e2));
            this.notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.TIMEOUT);
            return false;
        } finally {
            CloseableUtil.closeQuietly(byteArrayOutputStream);
        }
    }
}
