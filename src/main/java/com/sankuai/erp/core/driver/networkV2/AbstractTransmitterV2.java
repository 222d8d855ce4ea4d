/*
 * Base for the V2 transmitters. sendJob wraps the job, lets prepareTransmit veto it, reports
 * scheduling, and runs either onOpenBox or the subclass's onTransmit while holding the channel's
 * lock; the result is handled after the lock is released. Bitmap jobs use the bitmap flow-control
 * parameters and other jobs use the package ones. These feed the interval, timeout, buffer-size
 * and read-timeout helpers that subclasses call during onTransmit.
 */
package com.sankuai.erp.core.driver.networkV2;

import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.math.BigDecimal;
import java.math.MathContext;

public abstract class AbstractTransmitterV2<T extends BaseJobBuilder, T1 extends ChannelV2> implements Transmitter {
    private static final Logger LOGGER = LoggerFactory.getLogger("AbstractTransmitterV2");
    /**
     * Divisor for bitmap sizes in BumpNetworkTransmitterV2's timeout.
     */
    protected static final int BUMP_DIVISOR = 12;
    protected final String puid;
    protected final DriverRecords records;
    protected final InstructionSet instructionSet;
    /**
     * Taken from the bitmap parameter; every helper uses it when bmp is true.
     */
    protected final FlowControlParameter jobFlowControl;
    protected final FlowControlParameter packageFlowControl;
    protected final ConnectionParameter connectionParameter;
    protected final T jobBuilder;
    protected final T1 channel;
    protected final Notifier notifier;
    protected final DriverConfigWrapper configWrapper;
    protected final Logger logger;
    protected final Controller controller;

    public AbstractTransmitterV2(String puid, DriverRecords driverRecords, DriverParameter parameter, T jobBuilder,
                                 T1 channel, InstructionSet instructionSet, Notifier notifier, DriverConfigWrapper configWrapper,
                                 Controller controller) {
        this.puid = puid;
        this.records = driverRecords;
        this.instructionSet = instructionSet;
        this.jobFlowControl = parameter.getBitmapParameter();
        this.packageFlowControl = parameter.getFlowControlParameter();
        this.connectionParameter = parameter.getConnectionParameter();
        this.jobBuilder = jobBuilder;
        this.channel = channel;
        this.notifier = notifier;
        this.configWrapper = configWrapper;
        this.controller = controller;
        // getLogger is called during construction, so an override runs before subclass fields are
        // set and must not depend on them; a null result falls back to a logger of this class.
        if (getLogger() == null) {
            this.logger = LoggerFactory.getLogger("AbstractTransmitterV2");
        } else {
            this.logger = getLogger();
        }
    }

    @Override
    public void sendJob(final PrintJob job) {
        PrintJobWrapper jobWrapper = new PrintJobWrapper(job, configWrapper);
        LOGGER.info("transmit() puid: {}, jobId: {}", puid, job.getJobId());
        // A vetoed job is reported as not scheduled and marked FAULT, and onTransmitResult is not
        // called.
        if (!prepareTransmit(jobWrapper)) {
            PrinterMonitorReporter.getInstance().reportPrinterJobSchedule(job.getPuid(), job.getJobId(), false);
            notifier.notifyJobStatus(jobWrapper.getJobId(), JobStatus.FAULT);
            return;
        }
        PrinterMonitorReporter.getInstance().reportPrinterJobSchedule(job.getPuid(), job.getJobId(), true);
        boolean result = false;
        LOGGER.info("transmit() puid: {}, jobId: {}  mchannel 锁开始", puid, job.getJobId());
        // Serializes transmits with any other code that locks the same channel object.
        synchronized (channel) {
            // Open-box jobs return inside the lock, so onTransmitResult never runs for them and
            // the record count is not touched.
            if (job.isOpenBox()) {
                onOpenBox(jobWrapper);
                return;
            }
            LOGGER.info("transmit() puid: {}, jobId: {}  onTransmit 开始", puid, job.getJobId());
            result = onTransmit(jobWrapper);
            LOGGER.info("transmit() puid: {}, jobId: {}  onTransmit 结束", puid, job.getJobId());
        }
        // Runs outside the lock, so result handling does not block other users of the channel.
        onTransmitResult(jobWrapper, result);
    }

    protected abstract boolean onTransmit(PrintJobWrapper job);

    protected void onOpenBox(PrintJobWrapper job) {

    }

    protected void onTransmitResult(PrintJobWrapper job, boolean result) {
        if (result) {
            // Only successful transmits are counted; failures leave the records unchanged.
            records.incrementCount();
        }
    }

    protected boolean prepareTransmit(PrintJobWrapper job) {
        return true;
    }

    /**
     * 按数据长度与流控参数计算发包间隔
     *
     * @return 间隔时间
     */
    protected final int calculateInterval(final int size, final boolean bmp) {
        if (size <= 0) {
            return 0;
        }
        if (bmp) {
            return (jobFlowControl.getTransmitPackageInterval() > 0 && jobFlowControl.getBuffer() > 0)
                    ? jobFlowControl.getTransmitPackageInterval()
                    : 0;
        }

        return packageFlowControl.getBuffer() > 0
                ? Math.min(new BigDecimal(size).divide(new BigDecimal(packageFlowControl.getBuffer()),
                MathContext.DECIMAL32).multiply(new BigDecimal(packageFlowControl.getTransmitPackageInterval())).intValue(),
                packageFlowControl.getTransmitPackageInterval())
                : 0;
    }

    /**
     * With size 100, a feedback timeout of 3000 and a printer that is not busy: t1=200 and
     * t3=3000+400=3400. A busy printer doubles this to 6800. A negative size counts as 0.
     */
    public int calculateTimeout(final int size, final boolean isPrinterBusy, final boolean bmp) {
        int t1 = Math.max(size, 0) * 2;
        int t2 = (bmp) ? connectionParameter.getQueryBitmapFeedBackTimeout() : connectionParameter.getQueryFeedBackTimeout();
        int t3 = t2 + t1 * 2;
        return isPrinterBusy ? t3 * 2 : t3;
    }

    protected int getBufferSize(boolean bmp) {
        return bmp ? jobFlowControl.getBuffer() : packageFlowControl.getBuffer();
    }

    public Logger getLogger() {
        return LOGGER;
    }

    protected int getReadTimeout(boolean bmp) {
        return bmp ? jobFlowControl.getTransmitReadTimeout() :
                packageFlowControl.getTransmitReadTimeout();
    }

    @Override
    public void release() {

    }
}
