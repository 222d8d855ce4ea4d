/*
 * Base printer driver that ties a job queue, a channel, a transmitter, a monitor and an optional
 * assistant into one connection lifecycle. The constructor sets the basic and parameter fields
 * first, then calls the factory methods getBuilder, getJobQueue, getChannel, getTransmitter,
 * getMonitor and getAssistant. connect() sets the status to CONNECTING and connects the channel on
 * a one-thread executor. The connect callback sets OK or DISCONNECT, then starts the transmit loop
 * and the monitor in either case. The loop takes one queued job per run and, while status checks
 * are on, sends it only when the status is OK; job and status notifications feed back into mStatus
 * and the registered listeners.
 */
package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.assistant.Assistant;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.ConnectionParameter;
import com.sankuai.erp.core.bean.DPI;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverStatusInfo;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.FlowControlParameter;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.DriverTaskEnum;
import com.sankuai.erp.core.driver.FIFOJobQueue;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.monitor.PrinterModuleMDCHelper;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.net.IdGenerator;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.peripheral.annotation.Nullable;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Setter;

/**
 * Driver的抽象类
 *
 */
public abstract class AbstractDriver<T extends BaseJobBuilder> implements Driver, Notifier {

    /**
     * One worker thread with room for two waiting tasks; under DiscardOldestPolicy, a third
     * pending connect task pushes out the oldest waiting one.
     */
    private final ThreadPoolExecutor mConnectExecutor;

    protected final String mPuid;
    protected final DriverBrand mBrand;
    protected final DriverModel mModel;
    protected final DriverType mType;

    /**
     * Volatile because the connect callback, the transmit thread and outside callers all read it;
     * notifyDriverStatus writes it while holding the lock on this.
     */
    protected volatile DriverStatus mStatus;

    protected final DriverParams mDriverParams;
    protected final DriverRecords mDriverRecords;

    /**
     * Not final: startTransmitter creates it on demand, and creates a new one whenever the
     * previous executor is no longer active.
     */
    private ScheduledThreadPoolExecutor mTransmitExecutor;

    protected final DriverInstructionSet mDriverInstructionSet;
    protected final DriverParameter mParameter;
    protected final FlowControlParameter mInstructionParameter;
    protected final FlowControlParameter mBitmapParameter;
    protected final ConnectionParameter mConnectionParameter;
    protected final FontWidthParameter mFontWidthParameter;
    protected final DriverConfigWrapper mDriverConfigWrapper;

    /**
     * Volatile for cross-thread reads; notifyDriverStatus sets it back to null each time the
     * status changes to OK.
     */
    protected volatile DriverHardWareInfo mDriverHardWareInfo;
    protected final T mBuilder;
    protected final JobQueue mQueue;
    protected final Channel mChannel;
    protected final Transmitter mTransmitter;
    private final Monitor mMonitor;
    protected final Assistant mAssistant;
    /**
     * Lombok generates setSupportEnumColor for this field; it defaults to false.
     */
    @Setter
    protected boolean isSupportEnumColor = false;
    protected final Logger mLogger;

    /**
     * Set once by release(); the transmit loop checks it at the start of every run, and the shown
     * code never clears it.
     */
    protected final AtomicBoolean mRelease = new AtomicBoolean(false);

    private OnDriverStatusListenerWrapper onDriverStatusListenerWrapper;
    private OnDriverHardWareInfoListener mOnDriverHardWareInfoListener;

    public AbstractDriver(String puid, DriverParams driverParams, DriverParameter parameter, DriverType driverType,
                          DriverInstructionSet driverInstructionSet) {
        // 基本信息
        this.mPuid = puid;
        this.mBrand = driverParams.getBrand();
        this.mModel = driverParams.getModel();
        this.mType = driverType;
        // Starting at INIT means the first connect() passes the OK/CONNECTING guard.
        this.mStatus = DriverStatus.INIT;

        // 参数信息
        this.mDriverParams = driverParams;
        this.mDriverRecords = new DriverRecords();
        this.mDriverInstructionSet = driverInstructionSet;
        this.mParameter = parameter;
        this.mInstructionParameter = parameter.getFlowControlParameter();
        this.mBitmapParameter = parameter.getBitmapParameter();
        this.mConnectionParameter = parameter.getConnectionParameter();
        this.mFontWidthParameter = parameter.getFontWidthParameter();
        this.mDriverConfigWrapper = new DriverConfigWrapper(mFontWidthParameter, DPI._203);
        // 以下成员跟基本成员存在依赖关系,所以最后加载
        this.mBuilder = getBuilder();
        this.mQueue = getJobQueue();
        this.mChannel = getChannel();
        this.mTransmitter = getTransmitter();
        this.mMonitor = getMonitor();
        this.mAssistant = getAssistant();

        // 硬件连接线程池
        mConnectExecutor = new ThreadPoolExecutor(1, 1,
                10, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2),
                new CustomThreadFactory("DriverConnectExecutor"), new ThreadPoolExecutor.DiscardOldestPolicy());

        // Logger
        if (getLogger() == null) {
            // getLogger is called a second time in the else branch, so the subclass value must
            // stay the same across both calls.
            mLogger = LoggerFactory.getLogger(AbstractDriver.class.getSimpleName());
        } else {
            mLogger = getLogger();
        }
    }

    /**
     * Returns early when an active executor exists, so repeated connects never start a second
     * loop. Otherwise the first run starts at once, and each later run starts
     * getTransmitJobInterval milliseconds after the previous one ends. Each run handles at most
     * one job.
     */
    private void startTransmitter() {
        if (CommonUtils.isThreadPoolActive(mTransmitExecutor)) {
            return;
        }
        mTransmitExecutor = new ScheduledThreadPoolExecutor(1,
                new CustomThreadFactory("DriverTransmitterExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());

        mTransmitExecutor.scheduleWithFixedDelay(new SafeRunnable() {
            @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
            @Override
            public void doRun() {
                // After release the loop shuts down its own executor instead of taking further
                // jobs.
                if (mRelease.get()) {
                    mTransmitExecutor.shutdownNow();
                    return;
                }

                PrintJob job = mQueue.take();
                // A null job ends this run; the next run retries after the fixed delay.
                if (job == null) {
                    return;
                }

                if (isCheckDriverStatusTransmit()) {
                    // Locks on this, as notifyDriverStatus does, so the status read here is
                    // consistent with its writes. When the status is not OK, the job is reported
                    // with a status mapped from the driver status and is not sent or put back in
                    // the queue.
                    synchronized (AbstractDriver.this) {
                        if (DriverStatus.OK != mStatus) {
                            notifyJobStatus(job.getJobId(), CommonUtils.toJobStatus(mStatus));
                            return;
                        }
                    }
                }

                mTransmitter.sendJob(job);
            }
        }, 0, mConnectionParameter.getTransmitJobInterval(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void connect() {
        // A connect while already OK or connecting is a no-op; INIT, DISCONNECT and any other
        // status go on to connect.
        if (DriverStatus.OK == mStatus || DriverStatus.CONNECTING == mStatus) {
            return;
        }

        // After release() the executor is shut down, so connect() reports DISCONNECT at once
        // instead of queueing work.
        if (!CommonUtils.isThreadPoolActive(mConnectExecutor)) {
            notifyDriverStatus(DriverStatus.DISCONNECT);
            return;
        }
        PrinterMonitorReporter.getInstance().reportDeviceConnect(mPuid, true);
        // Set before the task is queued, so a second connect() made during the attempt returns at
        // the guard above.
        notifyDriverStatus(DriverStatus.CONNECTING);
        mConnectExecutor.execute(new SafeRunnable() {
            @Override
            public void doRun() {
                mChannel.connect(new Channel.OnConnectListener() {
                    @Override
                    public void onConnect(boolean result) {
                        // On success the status becomes OK; on failure it becomes DISCONNECT. The
                        // transmitter and monitor are started either way.
                        notifyDriverStatus(result ? DriverStatus.OK : DriverStatus.DISCONNECT);
                        startTransmitter();
                        mMonitor.start();
                    }
                });
            }
        });
    }


    /**
     * Any job result other than DONE drops an OK or CONNECTING driver to DISCONNECT. For example,
     * a failed job while OK sets DISCONNECT and notifies listeners; from INIT or DISCONNECT
     * nothing changes.
     */
    protected void jobToDriverStatus(JobStatus jobStatus) {
        if (JobStatus.DONE == jobStatus) {
            return;
        }
        if (mStatus == DriverStatus.OK || mStatus == DriverStatus.CONNECTING) {
            // 当前状态更新
            notifyDriverStatus(DriverStatus.DISCONNECT);
        }
    }

    /**
     * Only the comparison is under the lock. With no hardware listener registered it returns
     * before storing the info or recording it. A changed value is stored even when null or while
     * disconnected, but then it is neither reported nor recorded. Unchanged values are only
     * recorded.
     */
    @Override
    public void notifyDriverHardWareInfo(DriverHardWareInfo info) {
        boolean hasChanged;
        synchronized (this) {
            hasChanged = !CommonUtils.isEqualNullSafe(info, mDriverHardWareInfo);
        }
        OnDriverHardWareInfoListener hardWareInfoListener = mOnDriverHardWareInfoListener;
        if (hardWareInfoListener == null) {
            return;
        }
        if (hasChanged) {
            DriverHardWareInfo oldHardWareInfo = mDriverHardWareInfo;
            mDriverHardWareInfo = info;
            if (mDriverHardWareInfo == null) {
                return;
            }
            if(mStatus == DriverStatus.DISCONNECT){
                //预防在中间过程中，状态被修改
                return;
            }
            mLogger.info("notifyDriverHardWareInfo->old={},new={}", oldHardWareInfo, mDriverHardWareInfo);
            hardWareInfoListener.onHardWareInfo(mPuid, mDriverHardWareInfo);
        }
        PrinterModuleMDCHelper.recordHardwareInfo(info);
    }

    /**
     * The swap runs under the lock, so it always takes effect. Listener work happens only when a
     * listener is registered: onDriverStatusChanged fires on every call, even for repeats. A real
     * change also emits a DriverStatusInfo with a fresh id and reports to the monitor, except for
     * CONNECTING.
     */
    @Override
    public void notifyDriverStatus(DriverStatus driverStatus) {
        boolean hasChanged;
        DriverStatus oldStatus;
        synchronized (this) {
            hasChanged = mStatus != driverStatus;
            oldStatus = mStatus;
            mStatus = driverStatus;
        }
        OnDriverStatusListenerWrapper statusListener = onDriverStatusListenerWrapper;
        if (statusListener == null) {
            return;
        }
        statusListener.onDriverStatusChanged(mPuid, driverStatus);
        if (hasChanged) {
            if (mStatus == DriverStatus.OK) {
                //如果连接上恢复，清空缓存
                mDriverHardWareInfo = null;
                PrinterModuleMDCHelper.resetHardwareInfo(mPuid);
            }

            statusListener.onStatusInfo(
                    DriverStatusInfo.newBuilder()
                            .uuid(IdGenerator.generate())
                            .puid(mPuid)
                            .driverStatus(driverStatus)
                            .errorReason(driverStatus == DriverStatus.DISCONNECT ? mChannel.queryErrorReason() : null)
                            .build());
            if (!CommonUtils.isEqualNullSafe(driverStatus, DriverStatus.CONNECTING)) {
                PrinterMonitorReporter.getInstance().reportDriverStatusChange(mPuid, oldStatus, driverStatus);
            }
        }
    }

    /**
     * The job is reported and its status is recorded in JobManager before it can change the driver
     * status.
     */
    @Override
    public void notifyJobStatus(String jobId, JobStatus jobStatus) {
        PrinterMonitorReporter.getInstance().reportPrinterJobFinish(mPuid, jobId, jobStatus);
        JobManager.updateJobStatus(mPuid, jobId, jobStatus);
        jobToDriverStatus(jobStatus);
    }


    /**
     * The flag is set first so a running transmit run stops at its next check. Queued jobs are
     * removed from JobManager before the queue is released. Clearing the status listener means
     * later status calls update mStatus only.
     */
    @Override
    public void release() {
        mRelease.set(true);
        mConnectExecutor.shutdownNow();
        if (CommonUtils.isThreadPoolActive(mTransmitExecutor)) {
            mTransmitExecutor.shutdownNow();
        }
        JobManager.removeJobs(mQueue.toArray());
        mTransmitter.release();
        mMonitor.release();
        mQueue.release();
        mChannel.release();
        onDriverStatusListenerWrapper = null;
    }

    @Override
    public void reset() {
        // no impl
    }

    /**
     * Returns null when there is no task or no assistant. Locking on the channel makes assistant
     * tasks on the same driver run one at a time.
     */
    @SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
    @Override
    public AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task task) throws PrinterException {
        if (task == null || mAssistant == null) {
            return null;
        }
        synchronized (mChannel) {
            return mAssistant.submit(task, mChannel);
        }
    }

    @Override
    public List<PrintJob> getWaitingJobs() {
        // A fixed-size list over a snapshot array; adding to it throws, and it does not follow
        // later queue changes.
        return Arrays.asList(mQueue.toArray());
    }

    @Override
    public void registerDriverStatusListener(OnDriverStatusListenerWrapper listener) {
        // Replaces any earlier listener; passing null stops all status callbacks.
        onDriverStatusListenerWrapper = listener;
    }

    @Override
    public void registerDriverInfoListener(OnDriverHardWareInfoListener hardWareInfoListener) {
        mOnDriverHardWareInfoListener = hardWareInfoListener;
    }

    @Override
    public void registerAvailableDriverTypeListener(AvailableDriverTypeListener availableDriverTypeListener) {
    }

    @Override
    public void notifyAvailableDriverType(AvailableDriverTypeInfo availableDriverTypeInfo) {
    }

    @Override
    public void notifyDriverExecuteTask(DriverTaskEnum dte) {
    }

    protected abstract T getBuilder();

    /**
     * Called from the constructor; subclasses override it to use a queue order other than FIFO.
     */
    protected JobQueue getJobQueue() {
        return new FIFOJobQueue();
    }

    @Override
    public PrintType getPrintType() {
        return mDriverParams.getPrintType();
    }

    /**
     * 打印机厂商Brand
     */
    @Override
    public DriverBrand getBrand() {
        return mBrand;
    }

    /**
     * Driver唯一Puid
     */
    @Override
    public String getPuid() {
        return mPuid;
    }

    @Override
    public DriverModel getModel() {
        return mModel;
    }

    /**
     * Driver类型
     */
    @Override
    public DriverType getType() {
        return mType;
    }

    /**
     * Driver状态
     */
    @Override
    public DriverStatus getStatus() {
        return mStatus;
    }

    /**
     * Driver版本号
     */
    @Override
    public DriverVersion getVersion() {
        return mDriverParams.getDriverVersion();
    }

    @Override
    public void setDriverConfig(@Nullable DriverConfig config) {
        mDriverConfigWrapper.set(config);
    }

    @Override
    public DriverConfig getDriverConfig() {
        return mDriverConfigWrapper.get();
    }

    /**
     * 返回子类的Logger,为null时使用默认Logger
     */
    public abstract Logger getLogger();

    @Nullable
    @Override
    public Diagnosticable getDiagnosticable() {
        return null;
    }


    /**
     * 会要求打印机进行一次打印前状态查询
     * 此值默认为true
     */
    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Default true makes the transmit loop hold jobs back unless the status is OK; overriding
        // it with false sends jobs whatever the status.
        return true;
    }

    @Override
    public boolean isSupportEnumColor() {
        return isSupportEnumColor;
    }

    @Override
    public void addJob(PrintJob printJob) {
        // Null jobs are ignored rather than queued.
        if (printJob == null) {
            return;
        }
        this.mQueue.enqueue(printJob);
    }

    /**
     * 返回Channel实例
     */

    protected abstract Channel getChannel();

    /**
     * 返回Transmitter实例
     */

    protected abstract Transmitter getTransmitter();

    /**
     * 返回Monitor实例
     */

    protected abstract Monitor getMonitor();

    /**
     * The default of no assistant makes submitAssistantTask return null for every task.
     */
    protected Assistant getAssistant() {
        return null;
    }

    /**
     * 返回DriverHardWareInfo
     */

    @Override
    public DriverHardWareInfo getDriverHardWareInfo() {
        // Null before the first report, after a reconnect clears the cache, or after a null
        // report.
        return mDriverHardWareInfo;
    }
}
