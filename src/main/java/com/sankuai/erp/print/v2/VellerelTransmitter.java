/*
 * Sends a print job over an asynchronous channel and waits for the result. The job builder's
 * output is collected into one buffer, and each built part is preceded by a line-spacing command.
 * The buffer goes out in one transmitOpenBoxAsync call, whose listener writes the shared jobStatus
 * field. The method then polls that field until it leaves WAITING, the transmitter is released, or
 * a size-based timeout passes. It reports the final status and returns true only for DONE.
 */
package com.sankuai.erp.print.v2;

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
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;

public class VellerelTransmitter extends AsyncTransmitter<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger("VellerelTransmitter");

    public VellerelTransmitter(String puid, DriverRecords driverRecords, DriverParameter parameter,
                            JobQueue jobQueue, CommonJobBuilder builder, Channel channel, Notifier notifier,
                            DriverConfigWrapper driverConfigWrapper) {
        super(puid, driverRecords, parameter, jobQueue, builder, channel, notifier, driverConfigWrapper);
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper jobWrapper) {
        // A non-async channel gets no transmission, no notification and a false result.
        if (channel instanceof AsyncChannel) {
            final AsyncChannel asyncChannel = (AsyncChannel) channel;

            final ByteArrayOutputStream output = new ByteArrayOutputStream();

            // This first timeout uses size 0, because the size is unknown before building. It is
            // recomputed after sending.
            long timeout = calcTimeout(0, jobWrapper.isBitmap());
            // Set before building, so a listener call that arrives early is not overwritten and
            // the wait loop sees the real state.
            jobStatus = JobStatus.WAITING;

            final CommonEscInstrutionSet escSet = new CommonEscInstrutionSet();

            try {
                jobBuilder.build(jobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                    @Override
                    public void onBytesReady(byte[] data) throws Exception {
                        // Intermediate bytes are written as they are, with no line-spacing
                        // command.
                        output.write(data);
                    }

                    @Override
                    public void onBuildSuccess(byte[] data, ReceiptRenderType type) throws Exception {
                        // Bitmap parts get zero line spacing, so image rows sit with no gaps, and
                        // text parts get the default spacing.
                        output.write(type.isBitmap() ?
                                escSet.setLineSpacing(0) : escSet.setDefaultLineSpacing());
                        output.write(data);
                    }
                });

                PrinterModuleMDCHelper.addTransmitDataSize(jobWrapper.getJobId(), output.size());
                asyncChannel.transmitOpenBoxAsync(output.toByteArray(), new OnJobStatusListener() {
                    @Override
                    public void onJobStatus(JobStatus st) {
                        jobStatus = st;
                    }
                });

                // The timeout grows with the number of bytes actually sent and with whether the
                // job is a bitmap.
                timeout = calcTimeout(output.size(), jobWrapper.isBitmap());
            } catch (Exception ex) {
                logger.error("transmit()", ex);
                PrinterModuleMDCHelper.recordJobException(jobWrapper, ex);
                // Setting FAULT makes the wait loop below end at once, so a failed build or send
                // is reported straight away.
                jobStatus = JobStatus.FAULT;
            } finally {
                CloseableUtil.closeQuietly(output);
            }

            // The timeout clock starts only after the send call returns, not when the job began.
            long timestamp = TimeUtils.nowMillis();
            // If the transmitter is released while waiting, the loop ends with the status still
            // WAITING, and that status is what gets notified.
            while (!released.get() && JobStatus.WAITING == jobStatus) {
                //如果超时了
                if (timestamp + timeout < TimeUtils.nowMillis()) {
                    jobStatus = JobStatus.TIMEOUT;
                    break;
                }

                CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());
            }

            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(jobWrapper.getPuid(),
                    jobWrapper.getJobId(), JobStatus.DONE == jobStatus);
            // The notifier receives the raw status. A driver's notifyJobStatus may still remap it,
            // while the feedback report above uses the unmapped value.
            notifier.notifyJobStatus(jobWrapper.getJobId(), jobStatus);
            return JobStatus.DONE == jobStatus;
        }

        return false;
    }

}
