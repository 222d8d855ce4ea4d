/*
 * Sends print jobs to the print app through a PrintAppServiceChannel and waits for the result by
 * polling. Each job is first copied into a new wrapper. If the app supports V2, the job builder
 * turns the copy into raw instruction bytes. Otherwise raw jobs are rejected and template jobs are
 * sent unchanged. onTransmit then polls PrintAppManager for the job status until the job finishes,
 * the transmitter is released, or a deadline passes; the deadline comes from data size or build
 * time. It then reports the final status to the notifier and the monitor.
 */
package com.sankuai.erp.print.support.printerapp;

import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.AsyncTransmitter;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.erp.print.support.printerapp.utils.TimeLogger;
import com.sankuai.erp.print.v2.AndroidEnvironment;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;

class PrintAppTransmitter extends AsyncTransmitter<CommonJobBuilder> {

    private static final Logger logger = LoggerFactory.getLogger(PrintAppTransmitter.class.getSimpleName());

    /**
     * 非图片RAW数据的超时计算系数:数据长度除以该值
     */
    private static final double rawDataScale = 0.5;

    /**
     * 图片RAW数据的超时计算除数:数据长度除以该值
     */
    private static final int bitmapDivisor = 13;

    PrintAppTransmitter(String id, DriverRecords records, DriverParameter parameter, JobQueue jobQueue,
                        CommonJobBuilder jobBuilder, Channel channel, Notifier notifier, DriverConfigWrapper config) {
        super(id, records, parameter, jobQueue, jobBuilder, channel, notifier, config);
    }

    /**
     * Runs the builder and collects every byte array passed to either listener callback into one
     * buffer, in arrival order. It then makes the job a RAW_DATA job that carries those bytes with
     * instructions enabled. Only bytes delivered before build returns are kept. A null builder
     * throws, while a null wrapper is skipped. If build throws, the type and data setters are
     * never reached.
     */
    private void buildPrintJob(CommonJobBuilder jobBuilder, PrintJobWrapper printJobWrapper) throws Exception {
        if (jobBuilder == null) {
            throw new Exception("mJobBuilder初始化异常");
        }

        if (printJobWrapper == null) {
            return;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            jobBuilder.build(printJobWrapper, new CommonJobBuilder.OnCommonBuildListener() {
                @Override
                public void onBytesReady(byte[] bytes) {
                    if (bytes != null && bytes.length > 0) {
                        output.write(bytes, 0, bytes.length);
                    }
                }

                @Override
                public void onBuildSuccess(byte[] bytes, ReceiptRenderType type) {
                    if (bytes != null && bytes.length > 0) {
                        output.write(bytes, 0, bytes.length);
                    }
                }
            });

            printJobWrapper.printJob.setType(JobType.RAW_DATA);
            printJobWrapper.printJob.setContainsInstructions(true);
            printJobWrapper.printJob.setPrintData(output.toByteArray());
        } finally {
            CloseableUtil.closeQuietly(output);
        }
    }

    /**
     * Returns the wait in milliseconds, always ending with the query-feedback timeout added; a
     * null wrapper returns 0 without it.
     */
    private long getTimeout(PrintJobWrapper printJobWrapper) {
        if (printJobWrapper == null) {
            return 0;
        }
        long timeout = 0;
        // Non-raw jobs are built here only to measure them: the build time times 1.5, plus 15100
        // ms for each full 2000 bytes of output. For example, a 200 ms build that yields 5000
        // bytes gives 300 + 2 × 15100 = 30500 ms. This branch applies no default, so a quick,
        // small build leaves only the feedback timeout.
        if (printJobWrapper.getType() != JobType.RAW_DATA) {
            //模板类型数据需先构建,按构建耗时估算超时时间(毫秒)

            long t = TimeUtils.nowMillis();
            // Saved because buildPrintJob overwrites the type with RAW_DATA; it is restored after
            // the built data is dropped.
            JobType type = printJobWrapper.getType();
            try {
                buildPrintJob(jobBuilder, printJobWrapper);
            } catch (Exception e) {
                logger.error("getTimeOut->buildPrinterAppJob：计算构建耗时失败", e);
            }

            timeout += (long) ((TimeUtils.nowMillis() - t) * 1.5);

            if (printJobWrapper.getPrintData() != null) {
                //按构建后的数据长度追加超时时间
                timeout += printJobWrapper.getPrintData().length / 2000 * 15100;
            }

            //释放构建出的数据
            printJobWrapper.printJob.setPrintData(null);
            printJobWrapper.printJob.setType(type);
        } else {
            //RAW数据无需构建,直接根据数据长度计算
            if (printJobWrapper.getPrintData() != null) {
                // Bitmaps get length / 13 ms and other raw data gets length / 0.5, which is twice
                // the length. For example, 13000 bitmap bytes give 1000 ms and 1000 plain bytes
                // give 2000 ms.
                timeout += printJobWrapper.isBitmap() ? printJobWrapper.getPrintData().length / bitmapDivisor
                        : (long) (printJobWrapper.getPrintData().length / rawDataScale);
            }

            //计算结果不大于0时使用默认超时时间
            timeout = timeout <= 0 ? getReadTimeout(printJobWrapper.isBitmap()) : timeout;
        }

        //加上查询反馈的超时时间
        timeout += connectionParameter.getQueryFeedBackTimeout();

        return timeout;
    }

    /**
     * Prepares the job the same way onTransmit does but only sends it: nothing is polled, reported
     * or notified on success. FAULT is sent only for a build failure or for a raw job when the app
     * lacks V2.
     */
    @Override
    protected void onOpenCashBox(PrintJobWrapper printJobWrapper) {
        if (!(channel instanceof PrintAppServiceChannel)) {
            return;
        }
        PrintJob preJob = new PrintJob(printJobWrapper.printJob);
        PrintJobWrapper preWrapper = new PrintJobWrapper(preJob, null);

        if (PrintAppSupportHelper.isV2Ready(AndroidEnvironment.getContext())) {
            try {
                buildPrintJob(jobBuilder, preWrapper);
                logger.info("onOpenCashBox->buildJob  成功");

            } catch (Exception e) {
                notifier.notifyJobStatus(preWrapper.getJobId(), JobStatus.FAULT);
                logger.error("onOpenCashBox->buildJob  失败", e);
                return;
            }
        } else if (JobType.RAW_DATA == preWrapper.getType()) {
            notifier.notifyJobStatus(preWrapper.getJobId(), JobStatus.FAULT);
            logger.warn("onOpenCashBox->旧版本打印APP不支持指令打印");
            return;
        }
        PrintAppServiceChannel serviceChannel = (PrintAppServiceChannel) channel;
        //向打印APP传输数据
        serviceChannel.transmitJob(preWrapper);
    }

    @Override
    protected boolean onTransmit(PrintJobWrapper printJobWrapper) {

        if (!(channel instanceof PrintAppServiceChannel)) {
            return false;
        }

        // The builder's RAW_DATA type and bytes go onto this new PrintJob, not onto the caller's
        // job; the caller's wrapper still supplies the puid and job id for monitoring below.
        PrintJob preJob = new PrintJob(printJobWrapper.printJob);
        PrintJobWrapper preWrapper = new PrintJobWrapper(preJob, null);

        if (PrintAppSupportHelper.isV2Ready(AndroidEnvironment.getContext())) {
            try {
                buildPrintJob(jobBuilder, preWrapper);
                logger.info("printAppJobBuilder->buildJob  成功");
            } catch (Exception e) {
                notifier.notifyJobStatus(preWrapper.getJobId(), JobStatus.FAULT);
                logger.error("printAppJobBuilder->buildJob  失败", e);
                return false;
            }
        } else if (JobType.RAW_DATA == preWrapper.getType()) {
            notifier.notifyJobStatus(preWrapper.getJobId(), JobStatus.FAULT);
            logger.warn("onTransmit->旧版本打印APP不支持指令打印");
            return false;
        }

        // Set before sending so the polling loop starts in WAITING; any other value ends the loop.
        jobStatus = JobStatus.WAITING;

        PrintAppServiceChannel serviceChannel = (PrintAppServiceChannel) channel;

        TimeLogger.start("job_duration");

        //向打印APP传输数据
        serviceChannel.transmitJob(preWrapper);

        PrinterMonitorReporter.getInstance().reportPrinterJobTransfer(printJobWrapper.getPuid(), printJobWrapper.getJobId(), true);

        //等待超时时间
        long intervalTime = getTimeout(preWrapper);

        long startTime = TimeUtils.nowMillis();
        logger.debug("轮训等待开始，任务关键时间点:startTime={},intervalTime={}", startTime, intervalTime);
        // Stops when the transmitter is released, the queried status leaves WAITING, or the
        // deadline passes. The deadline is checked before each sleep, so the real wait can run
        // past intervalTime by one sleep plus one query. If released first, WAITING itself is
        // reported and the method returns false.
        while (!released.get() && JobStatus.WAITING == jobStatus) {

            //当前时间超过给定超时时间则进行超时处理
            if (startTime + intervalTime < TimeUtils.nowMillis()) {
                jobStatus = JobStatus.TIMEOUT;
                break;
            }

            CommonUtils.quietSleep(connectionParameter.getTransmitJobInterval());

            //查询
            jobStatus = PrintAppManager.getInstance().queryJobStatus(preWrapper.getJobId());

            // 任务提交后5秒内查询到job not exists时，不作为失败状态，继续等待
            if (TimeUtils.nowMillis() - startTime < 5000 && JobStatus.JOB_NOT_EXISTS == jobStatus) {
                jobStatus = JobStatus.WAITING;
            }
        }
        TimeLogger.logElapsed("job_duration", "任务打印结束" + jobStatus.getStatus() + "jobId=" + preWrapper.getJobId());
        logger.trace("通过打印APP出单:jobId={}", preWrapper.getJobId());
        // Records the size sent: raw jobs count bytes, template jobs count template characters,
        // and a job with neither records nothing.
        if (preJob.getType() == JobType.RAW_DATA && preJob.getPrintData() != null) {
            PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), preJob.getPrintData().length);
        } else if (preJob.getType() != JobType.RAW_DATA && !StringUtil.isEmpty(preJob.getTemplate())) {
            PrinterModuleMDCHelper.addTransmitDataSize(printJobWrapper.getJobId(), preJob.getTemplate().length());
        }
        PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(printJobWrapper.getPuid(), printJobWrapper.getJobId(),
                JobStatus.DONE == jobStatus);

        //直接通知状态
        notifier.notifyJobStatus(preWrapper.getJobId(), jobStatus);

        return JobStatus.DONE == jobStatus;
    }

}
