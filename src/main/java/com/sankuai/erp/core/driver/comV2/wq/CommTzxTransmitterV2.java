/*
 * Sends one print job to a TZX printer and reports how it went. onTransmit checks the channel
 * status and leaves bitmap mode through the controller if an earlier job left it on. It then
 * stamps the job with how many times its jobId has been sent, and lets the job builder push bytes
 * to the channel through three listener callbacks. After the build it sleeps for the estimated
 * print time, minus the time since the first write, then verifies the job and notifies driver and
 * job status. The channel is closed in finally on every path. setBaudRate changes the bitmap term
 * of the estimate only for jobs sent after it runs.
 */
package com.sankuai.erp.core.driver.comV2.wq;

import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.assistant.control.DriverControlTaskRegistry;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverControlType;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.LruCache;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.bean.ReceiptResult;
import com.sankuai.erp.core.bean.SerialDeviceParams;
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
import com.sankuai.erp.core.utils.TimeUtils;
import com.sankuai.peripheral.manage.CnxException;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

/**
 * Tzx连接层
 */
public class CommTzxTransmitterV2 extends PreventThrowTransmitter<CommonJobBuilder, CommTzxChannelV2> {
    // 默认每行打印时间(ms)
    public static final int DEFAULT_LINE_HEIGHT = 30;
    // Bump 每行打印时间的缩放比例
    private static final float BUMP_LINE_SCALE = 0.55f;
    // Bump 默认每行打印时间(ms)
    public static final int BUMP_LINE_HEIGHT = 220;
    // 软件流控时的分包发送间隔
    private static final int TRANSMIT_INTERVAL_MS = 50;

    /**
     * Divisor for the bitmap size in calculateWaitMillis. It stays 9600 until setBaudRate supplies
     * a positive value.
     */
    private int baudRate = 9600;


    /**
     * Chooses the per-line timing in calculateWaitMillis. ESC_BUMP scales the configured print
     * interval; every other type uses the configured time per line.
     */
    private final PrintType printType;

    /**
     * 按 jobId 记录的重复打印次数
     */
    public final LruCache<String, Integer> repeatCounts = new LruCache<>(256);

    public CommTzxTransmitterV2(String puid, DriverRecords driverRecords, DriverParameter driverParameter, CommonJobBuilder jobBuilder,
            CommTzxChannelV2 channel, InstructionSet instructionSet, Notifier notifier, DriverConfigWrapper driverConfigWrapper,
            Controller controller, PrintType printType) {
        super(puid, driverRecords, driverParameter, jobBuilder, channel, instructionSet, notifier, driverConfigWrapper, controller);
        this.printType = printType;
    }

    /**
     * 计算当前打印任务需要等待的时长,预估值<br>
     * 与文本行数和图片大小有关
     *
     * @return 需要等待的时间ms
     */
    private int calculateWaitMillis(ReceiptResult result) {
        logger.trace("票据计算结果信息：" + result);
        int printTimePreLine;
        if (printType == PrintType.ESC_BUMP) {
            // The interval is scaled by 0.55 and truncated, so an interval of 400 gives 220 ms per
            // line. A result of 0 or less, for example from an interval of 0 or 1, falls back to
            // BUMP_LINE_HEIGHT.
            printTimePreLine = (int) (HornUtil.getPrintInterval() * BUMP_LINE_SCALE);
            if (printTimePreLine <= 0) {
                printTimePreLine = BUMP_LINE_HEIGHT;
            }
        } else {
            printTimePreLine = HornUtil.getPrintTimePreLine();
            if (printTimePreLine <= 0) {
                printTimePreLine = DEFAULT_LINE_HEIGHT;
            }
        }
        // Example: 30 ms per line times 20 text lines, plus 96000 bitmap bytes divided by 9600,
        // gives 600 + 10 = 610 ms. The integer division drops any remainder.
        return printTimePreLine * result.getTextLines() + result.getBitmapSize() / baudRate;
    }

    /**
     * 检测打印机状态，通道状态正常时直接返回 OK
     */
    private DriverStatus checkStatus() throws Exception {
        // When isStatusOk passes, the printer is not queried at all. queryPrinterStatus(true) runs
        // only when the channel reports a problem.
        return channel.isStatusOk() ? DriverStatus.OK : channel.queryPrinterStatus(true);
    }

    /**
     * Sets a 50 ms package interval only under software flow control. Otherwise jobFlowControl
     * keeps whatever interval it already has. It is called at the start of every transmit.
     */
    private void applyFlowControlInterval() {
        if (channel.isSoftwareFlowControl()) {
            jobFlowControl.setTransmitPackageInterval(TRANSMIT_INTERVAL_MS);
        }
    }

    @Override
    public int calculateTimeout(int timeOut, boolean isXml, boolean isBitmap) {
        timeOut = Math.max(timeOut, 0);
        // A negative timeOut is clamped to 0 first. Text jobs weight it twelvefold and bitmap jobs
        // onefold, and the result is doubled. For example, a text job with timeOut 100 gives
        // readTimeout + 2400, and an XML job doubles that whole sum again.
        timeOut = getReadTimeout(isBitmap) + (isBitmap ? timeOut : 12 * timeOut) * 2;
        timeOut *= isXml ? 2 : 1;
        return timeOut;
    }

    @Override
    protected boolean onTransmit(final PrintJobWrapper wrapper) {
        try {
            logger.info("开始连接，jobid:{}", wrapper.getJobId());
            applyFlowControlInterval();
            // The status check that follows runs under the connection timeout rather than the
            // channel's previous read timeout.
            channel.setReadTimeout(connectionParameter.getConnectTimeout());
            // 检测通道状态
            DriverStatus driverStatus = checkStatus();
            // On a bad status, the driver status is reported and mapped to a job status, and the
            // method returns false. finally still closes the channel.
            if (DriverStatus.OK != driverStatus) {
                logger.warn("onTransmit() puid: {} detector jobId: {} failed, status: {}", puid, wrapper.getJobId(), driverStatus.getStatus());
                notifier.notifyDriverStatus(driverStatus);

                // 通知任务离线中
                notifier.notifyJobStatus(wrapper.getJobId(), CommonUtils.toJobStatus(driverStatus));
                return false;
            }
            // bitmapMode survives a job that fails verification, because it is only cleared on
            // success or here. The printer is taken out of bitmap mode before new data goes out.
            // With no controller, the flag stays true.
            if (bitmapMode && controller != null) {
                controller.submitTask(DriverControlTaskRegistry.getTask(DriverControlType.EXIT_BITMAP_MODE));
                bitmapMode = false;
            }
            logger.info("开始转换，jobid:{}", wrapper.getJobId());
            // The first send of a jobId gets repeat 0, and later sends get 1, 2 and so on. The
            // counter is bumped before building, so failed attempts count too. Because the
            // LruCache holds 256 ids, an evicted id starts again at 0.
            Integer repeatCount = repeatCounts.get(wrapper.getJobId());
            if (null == repeatCount) {
                repeatCount = 0;
            }
            wrapper.printJob.setRepeat(repeatCount);
            repeatCounts.put(wrapper.getJobId(), repeatCount + 1);
            // A one-element array lets the anonymous listener record the time. -1 means nothing
            // has been written yet.
            final long[] firstWriteTime = {-1};
            // 构建命令并顺序发送
            jobBuilder.build(wrapper, new CommonJobBuilder.OnCommonBuildListener() {

                @Override
                public void onBuildProgress(byte[] buffer, ReceiptRenderType renderType, int intervalMs) throws Exception {
                    // 未指定间隔时按默认分包参数发送
                    if (intervalMs <= 0) {
                        // With no explicit interval, the chunk falls back to onBuildSuccess, which
                        // uses the default buffer size and calculated interval.
                        onBuildSuccess(buffer, renderType);
                    } else {
                        if (renderType.isBitmap()) {
                            bitmapMode = true;
                        }
                        // Only the first write of the job sets the timestamp. Later writes keep
                        // it.
                        firstWriteTime[0] = firstWriteTime[0] <= 0 ? TimeUtils.nowMillis() : firstWriteTime[0];
                        // The whole buffer goes as one package, with the interval the builder
                        // asked for.
                        channel.writeData(buffer, buffer.length, intervalMs);
                        //增加发送大小统计
                        PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), buffer.length);
                    }
                }

                @Override
                public void onBuildSuccess(byte[] buffer, ReceiptRenderType renderType) throws Exception {
                    if (renderType.isBitmap()) {
                        bitmapMode = true;
                    }
                    firstWriteTime[0] = firstWriteTime[0] <= 0 ? TimeUtils.nowMillis() : firstWriteTime[0];
                    // Package size and interval come from getBufferSize and calculateInterval,
                    // chosen by whether the data is bitmap.
                    channel.writeData(buffer, getBufferSize(renderType.isBitmap()), calculateInterval(buffer.length, renderType.isBitmap()));
                    //增加发送大小统计
                    PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), buffer.length);
                }

                @Override
                public void onBytesReady(byte[] buffer) throws Exception {
                    firstWriteTime[0] = firstWriteTime[0] <= 0 ? TimeUtils.nowMillis() : firstWriteTime[0];
                    // Raw bytes are written as one chunk under the package flow-control read
                    // timeout. This path never sets bitmapMode.
                    channel.writeChunk(buffer, packageFlowControl.getTransmitReadTimeout());
                    //增加发送大小统计
                    PrinterModuleMDCHelper.addTransmitDataSize(wrapper.getJobId(), buffer.length);
                }
            });
            int waitTime = calculateWaitMillis(wrapper.result);
            if (firstWriteTime[0] > 0) {
                // Time already spent sending counts toward the estimate, clamped at 0. For
                // example, with an estimate of 610 ms and 400 ms elapsed, the thread sleeps 210
                // ms. If nothing was written, it sleeps the full estimate.
                waitTime -= TimeUtils.nowMillis() - firstWriteTime[0];
                waitTime = Math.max(waitTime, 0);
            }
            logger.debug("发送完成，接下来等待{}ms，jobid:{}", waitTime, wrapper.getJobId());

            CommonUtils.quietSleep(waitTime);
            // 发送后检查通道状态
            if (!channel.verifyJobStatus()) {
                PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), false);
                notifier.notifyDriverStatus(DriverStatus.DISCONNECT);
                // 通知任务离线中
                notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.FAULT);
                return false;
            }
            bitmapMode = false;
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), true);
            notifier.notifyDriverStatus(DriverStatus.OK);
            // 通知任务完成
            notifier.notifyJobStatus(wrapper.getJobId(), JobStatus.DONE);
        } catch (CnxException e) {
            handleError(wrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("设备异常报错 ", e));
            return false;
        } catch (JobBuildException e) {
            handleError(wrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("任务构建报错 ", e));
            return false;
        } catch (IOException | TransmitterException e) {
            // Every failure branch calls handleError first. Device, build and unknown errors add
            // an alarm description to the report, while IO and transmitter errors only report
            // negative feedback.
            handleError(wrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobFeedback(wrapper.getPuid(), wrapper.getJobId(), false);
            return false;
        } catch (Exception e) {
            handleError(wrapper, false, e);
            PrinterMonitorReporter.getInstance().reportPrinterJobTransferWithDesc(wrapper.getPuid(), wrapper.getJobId(), false, JobAlarmMsg.formatAlarmMessage("未知报错 ", e));
            return false;
        } finally {
            // This runs after early returns and exceptions as well, so each call to onTransmit
            // ends with the channel closed.
            channel.close();
        }
        return true;
    }

    /**
     * A null parameter or a baud rate of 0 or less keeps the current value.
     */
    public void setBaudRate(SerialDeviceParams deviceConnectParam) {
        if (null != deviceConnectParam) {
            baudRate = deviceConnectParam.baudRate > 0 ? deviceConnectParam.baudRate : baudRate;
        }
    }
    
	@Override
    public Logger getLogger() {
        // Asks LoggerFactory for the logger by simple class name on each call.
        return LoggerFactory.getLogger(CommTzxTransmitterV2.class.getSimpleName());
    }
}
