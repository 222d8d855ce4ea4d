/*
 * Base for V2 printer drivers: it owns a job queue, channel, job builder, assistant, controller,
 * transmitter and monitor, all built by overridable factory methods in the constructor, and keeps
 * a connection status that listeners observe. connect() sets CONNECTING and asks the channel to
 * connect on a one-thread executor. The connect callback sets OK or DISCONNECT, then starts a
 * fixed-delay transmit loop, the monitor and the controller. The loop takes queued jobs and sends
 * them only while the status is OK. Job results return through notifyJobStatus, where a failure
 * drops the status to DISCONNECT. release() sets a flag, stops the executors and releases each
 * component, and the loop stops itself once it sees the flag.
 */
package com.sankuai.erp.core;

import com.sankuai.diagnosis.support.Diagnosticable;
import com.sankuai.erp.core.assistant.Assistant;
import com.sankuai.erp.core.assistant.AssistantPlugin;
import com.sankuai.erp.core.assistant.control.DriverControlPlugin;
import com.sankuai.erp.core.bean.AvailableDriverTypeInfo;
import com.sankuai.erp.core.bean.AvailableDriverTypeListener;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverConfig;
import com.sankuai.erp.core.bean.DriverConfigWrapper;
import com.sankuai.erp.core.bean.DriverHardWareInfo;
import com.sankuai.erp.core.bean.DriverModel;
import com.sankuai.erp.core.bean.DriverParams;
import com.sankuai.erp.core.bean.DriverStatus;
import com.sankuai.erp.core.bean.DriverStatusInfo;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.DriverVersion;
import com.sankuai.erp.core.bean.JobStatus;
import com.sankuai.erp.core.bean.PrintJob;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.Channel;
import com.sankuai.erp.core.driver.Controller;
import com.sankuai.erp.core.driver.DriverParameter;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.driver.DriverTaskEnum;
import com.sankuai.erp.core.driver.FIFOJobQueue;
import com.sankuai.erp.core.driver.JobQueue;
import com.sankuai.erp.core.driver.Monitor;
import com.sankuai.erp.core.driver.Notifier;
import com.sankuai.erp.core.driver.TaskController;
import com.sankuai.erp.core.driver.Transmitter;
import com.sankuai.erp.core.driver.networkV2.ChannelV2;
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

public abstract class AbstractDriverV2<T extends BaseJobBuilder, T1 extends ChannelV2, T2 extends Transmitter, T3 extends Monitor> implements Driver, Notifier {
    /**
     * Set first by release(); the transmit loop checks it on each tick and shuts its own executor
     * down once it is true.
     */
    protected final AtomicBoolean released = new AtomicBoolean(false);
    public final String puid;
    /**
     * Within this class it is changed only by notifyDriverStatus, under the instance lock, after
     * the constructor sets INIT. It is volatile so the unlocked reads in getStatus,
     * disconnectOnJobFailure and notifyDriverHardWareInfo see the latest value.
     */
    public volatile DriverStatus status;
    /**
     * Last hardware info accepted by notifyDriverHardWareInfo. It is cleared to null when the
     * status changes to OK, so the next report counts as new.
     */
    protected volatile DriverHardWareInfo hardWareInfo;
    protected DriverParams params;
    protected DriverRecords records;
    protected boolean supportEnumColor = false;
    public final DriverParameter parameter;
    protected final DriverConfigWrapper configWrapper;
    protected final JobQueue jobQueue;
    public final T1 channel;
    protected final T jobBuilder;
    @SuppressWarnings("rawtypes")
    protected Assistant assistant;
    public Controller controller;
    public final T2 transmitter;
    public final T3 monitor;

    private final ThreadPoolExecutor connectExecutor;
    /**
     * Created lazily by startTransmitExecutor in the first connect callback, so it is null until
     * then.
     */
    private ScheduledThreadPoolExecutor transmitExecutor;
    private OnDriverStatusListenerWrapper statusListener;
    private OnDriverHardWareInfoListener hardWareInfoListener;
    private AvailableDriverTypeListener availableDriverTypeListener;
    protected final Logger logger;

    public AbstractDriverV2(String puid, DriverParams params, DriverParameter parameter) {
        this.puid = puid;
        this.status = DriverStatus.INIT;
        this.params = params;
        this.records = new DriverRecords();
        this.parameter = parameter;
        this.configWrapper = new DriverConfigWrapper(parameter.getFontWidthParameter(), params.getPrintType().getDefaultDpi());
        // The factories run in this order because createController reads the assistant and channel
        // fields, so both must exist first. Subclass overrides run before the subclass's own field
        // initializers and before logger is assigned below, so they must not rely on either.
        this.jobQueue = createJobQueue();
        this.channel = createChannel();
        this.jobBuilder = createJobBuilder();
        this.assistant = createAssistant();
        this.controller = createController();
        this.transmitter = createTransmitter();
        this.monitor = createMonitor();
        // At most one connect attempt runs at a time and up to two more can wait; a further
        // submission discards the oldest waiting one. With zero core threads, the worker ends 10
        // ms after it goes idle.
        this.connectExecutor = new ThreadPoolExecutor(
                0, 1, 10L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2),
                new CustomThreadFactory("DriverConnectExecutorV2"), new ThreadPoolExecutor.DiscardOldestPolicy());
        // getLogger() is called during construction, before subclass fields are set, so a subclass
        // that returns one of its fields gets null here and the default logger is used instead.
        if (getLogger() == null) {
            logger = LoggerFactory.getLogger("AbstractDriverV2");
        } else {
            logger = getLogger();
        }
    }

    protected abstract T3 createMonitor();

    protected abstract T1 createChannel();

    protected JobQueue createJobQueue() {
        return new FIFOJobQueue();
    }

    protected abstract T createJobBuilder();

    protected abstract T2 createTransmitter();

    protected Controller createController() {
        // Relies on the constructor having already created the assistant and channel fields.
        return new TaskController<>(assistant, parameter.getConnectionParameter(), channel);
    }

    protected Assistant createAssistant() {
        @SuppressWarnings("rawtypes")
        Assistant assistant = new Assistant();
        assistant.register(new DriverControlPlugin<>());
        return assistant;
    }

    public abstract Logger getLogger();

    @Override
    public void release() {
        // The flag is set first so a transmit tick that runs during release stops instead of
        // sending. Listeners are cleared only after the components are released, so notifications
        // raised while releasing still reach them.
        released.set(true);
        logger.info(hashCode() + " start release");
        // After this, connect() finds the pool inactive and only reports DISCONNECT.
        connectExecutor.shutdownNow();
        logger.info("mConnectExecutor.shutdownNow()");
        // transmitExecutor stays null if no connect callback ever ran.
        if (CommonUtils.isThreadPoolActive(transmitExecutor)) {
            transmitExecutor.shutdownNow();
            logger.info("mTransmitExecutor.shutdownNow()");
        }
        monitor.release();
        logger.info("mMonitor.release()");
        jobQueue.release();
        logger.info("mQueue.release()");
        channel.release();
        logger.info("mChannel.release()");
        transmitter.release();
        logger.info("mTransmitter.release()");
        controller.release();
        logger.info("mController.release()");
        statusListener = null;
        logger.info("onDriverStatusListenerWrapper = null");
        hardWareInfoListener = null;
        logger.info("mOnDriverHardWareInfoListener = null");
        availableDriverTypeListener = null;
        logger.info("mAvailableDriverTypeListener = null");
        logger.info(hashCode() + "release done");
    }

    @Override
    public String getPuid() {
        return puid;
    }

    @Override
    public DriverBrand getBrand() {
        return this.params.getBrand();
    }

    @Override
    public DriverModel getModel(){
        return this.params.getModel();
    }

    @Override
    public PrintType getPrintType() {
        return this.params.getPrintType();
    }

    @Override
    public DriverConfig getDriverConfig() {
        return this.configWrapper.get();
    }

    @Override
    public void setDriverConfig(@Nullable DriverConfig config) {
        this.configWrapper.set(config);
    }

    @Override
    public DriverStatus getStatus() {
        return status;
    }

    @Override
    public DriverType getType() {
        return this.params.getDriverType();
    }

    @Override
    public DriverVersion getVersion() {
        return this.params.getDriverVersion();
    }

    @Override
    public DriverHardWareInfo getDriverHardWareInfo() {
        return hardWareInfo;
    }

    @Override
    public List<PrintJob> getWaitingJobs() {
        // Wraps the array from jobQueue.toArray() in a fixed-size list, so calling add or remove
        // on the result throws UnsupportedOperationException.
        return Arrays.asList(jobQueue.toArray());
    }


    @Override
    public Diagnosticable getDiagnosticable() {
        return null;
    }

    @Override
    public boolean isCheckDriverStatusTransmit() {
        // Returning true makes the transmit loop refuse jobs while the status is not OK;
        // subclasses may override this to send regardless.
        return true;
    }

    @Override
    public void notifyDriverStatus(DriverStatus newStatus) {
        final boolean statusChanged;
        final DriverStatus oldDriverStatus;

        // The read and swap happen under the instance lock, the same lock that connect() and the
        // transmit loop hold, so the old and new values form a consistent pair. Listeners are
        // called after the lock is released.
        synchronized (this) {
            statusChanged = !(this.status == newStatus);
            oldDriverStatus = this.status;
            this.status = newStatus;
        }

        OnDriverStatusListenerWrapper listener = statusListener;
        // With no listener registered, the new status is still stored, but hardware info is not
        // cleared and nothing is reported.
        if (listener == null) {
            return;
        }
        // Sent on every call, even when the status did not change; the steps below run only on a
        // real change. For example, OK followed by OK gives one onDriverStatusChanged and nothing
        // else.
        listener.onDriverStatusChanged(puid, newStatus);
        if (statusChanged) {
            if (newStatus == DriverStatus.OK) {
                // Clearing the stored info makes the next notifyDriverHardWareInfo count as
                // changed, so it reaches the listener again.
                hardWareInfo = null;
                PrinterModuleMDCHelper.resetHardwareInfo(puid);
            }
            listener.onStatusInfo(DriverStatusInfo.newBuilder()
                    .uuid(IdGenerator.generate())
                    .puid(puid)
                    .driverStatus(newStatus)
                    .errorReason(newStatus == DriverStatus.DISCONNECT ?
                            channel.queryErrorReason() : null)
                    .build());

            // CONNECTING still goes to the listener but is not sent to the monitor reporter as a
            // status change.
            if (!CommonUtils.isEqualNullSafe(newStatus, DriverStatus.CONNECTING)) {
                PrinterMonitorReporter.getInstance().reportDriverStatusChange(puid, oldDriverStatus, newStatus);
            }
        }
    }

    @Override
    @Deprecated
    public void notifyDriverExecuteTask(DriverTaskEnum taskEnum) {

    }

    /**
     * 当作业失败时进行驱动与打印机的断开操作。
     * <p>当作业状态为{@link JobStatus#NOT_FULL_TICKET} 和 {@link JobStatus#DONE}的时候不做处理；
     *
     * @param jobStatus 作业通知对象
     */
    protected void disconnectOnJobFailure(JobStatus jobStatus) {
        if (JobStatus.DONE == jobStatus ||
                JobStatus.NOT_FULL_TICKET == jobStatus) {
            return;
        }
        // Only OK or CONNECTING move to DISCONNECT, so repeated failures while already
        // disconnected or still in INIT raise no further notifications.
        if (status == DriverStatus.OK || status == DriverStatus.CONNECTING) {
            notifyDriverStatus(DriverStatus.DISCONNECT);
        }
    }

    private void startTransmitExecutor() {
        // Returning early when a loop already runs means reconnecting does not start a second
        // loop.
        if (CommonUtils.isThreadPoolActive(this.transmitExecutor)) {
            return;
        }
        // A single thread means jobs are sent one at a time, in the order jobQueue.take() yields
        // them.
        transmitExecutor = new ScheduledThreadPoolExecutor(
                1, new CustomThreadFactory("DriverTransmitterExecutor"),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        transmitExecutor.scheduleWithFixedDelay(new SafeRunnable() {
            @Override
            public void doRun() {
                if (released.get()) {
                    transmitExecutor.shutdownNow();
                    return;
                }

                PrintJob nextJob = jobQueue.take();
                // A null take means there is nothing to send on this tick.
                if (nextJob == null) return;

                // 在打印前判断状态是否正常
                if (isCheckDriverStatusTransmit()) {
                    // This uses the same lock as notifyDriverStatus. A job taken while the status
                    // is not OK is reported with the status mapped by CommonUtils.toJobStatus and
                    // is not requeued. notifyJobStatus may call notifyDriverStatus, which takes
                    // this lock again, so this relies on Java locks being reentrant.
                    synchronized (AbstractDriverV2.this) {
                        if (DriverStatus.OK != status) {
                            notifyJobStatus(nextJob.getJobId(), CommonUtils.toJobStatus(status));
                            return;
                        }
                    }
                }
                // The send happens outside the lock, so a slow send does not hold up status
                // changes.
                transmitter.sendJob(nextJob);
            }
        }, 0, parameter.getConnectionParameter().getTransmitJobInterval(),
                TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void connect() {
        // Calls made while OK or CONNECTING are ignored, and the method is synchronized, so
        // overlapping calls start at most one attempt.
        if ((status != DriverStatus.OK) && (status != DriverStatus.CONNECTING)) {
            // Once release() has shut the pool down, the request ends as DISCONNECT without a
            // connect attempt.
            if (!CommonUtils.isThreadPoolActive(connectExecutor)) {
                notifyDriverStatus(DriverStatus.DISCONNECT);
                return;
            }
            // 如果线程池激活状态
            PrinterMonitorReporter.getInstance().reportDeviceConnect(puid, true);
            notifyDriverStatus(DriverStatus.CONNECTING);
            connectExecutor.execute(new SafeRunnable() {
                @Override
                public void doRun() {
                    channel.connect(new Channel.OnConnectListener() {
                        @Override
                        public void onConnect(boolean result) {
                            // The loop, monitor and controller start on both outcomes. After a
                            // failure, the loop reports each job it takes with the job status
                            // derived from DISCONNECT.
                            notifyDriverStatus(result ? DriverStatus.OK : DriverStatus.DISCONNECT);
                            startTransmitExecutor();
                            monitor.start();
                            controller.start();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void reset(){

    }

    @Override
    public void registerDriverInfoListener(OnDriverHardWareInfoListener listener) {
        this.hardWareInfoListener = listener;
    }

    @Override
    public void registerAvailableDriverTypeListener(AvailableDriverTypeListener listener) {
        this.availableDriverTypeListener = listener;
    }

    @Override
    public void notifyAvailableDriverType(AvailableDriverTypeInfo availableDriverType) {
        AvailableDriverTypeListener listener = availableDriverTypeListener;
        if (listener == null) {
            return;
        }
        logger.debug("notifyAvailableDriverType->{}", availableDriverType);
        listener.onAvailableDriverType(puid, availableDriverType);
    }

    @Override
    public void notifyDriverHardWareInfo(DriverHardWareInfo driverInfo) {
        final boolean infoChanged;
        synchronized (this) {
            // Compared with CommonUtils.isEqualNullSafe, so two nulls count as equal and are not a
            // change.
            infoChanged = !CommonUtils.isEqualNullSafe(driverInfo, this.hardWareInfo);
        }
        OnDriverHardWareInfoListener listener = hardWareInfoListener;
        // With no listener registered, the new info is neither stored nor recorded.
        if (listener == null) return;
        if (infoChanged) {
            DriverHardWareInfo oldInfo = hardWareInfo;
            hardWareInfo = driverInfo;

            // Null info clears the stored value but is neither forwarded nor recorded. While the
            // status is DISCONNECT, new info is stored but neither forwarded nor recorded.
            if (hardWareInfo == null) return;
            if (status == DriverStatus.DISCONNECT) {
                return;
            }
            logger.info("notifyDriverHardWareInfo->old={},new={}", oldInfo, hardWareInfo);
            listener.onHardWareInfo(puid, hardWareInfo);
        }
        // Reached for unchanged info and for changed info that was forwarded to the listener.
        PrinterModuleMDCHelper.recordHardwareInfo(driverInfo);
    }

    @Override
    public void registerDriverStatusListener(OnDriverStatusListenerWrapper listener) {
        this.statusListener = listener;
    }

    @Override
    public AssistantPlugin.Result submitAssistantTask(AssistantPlugin.Task task) throws PrinterException {
        // A null task or a missing assistant yields null rather than an exception.
        if (task == null || this.assistant == null) return null;

        // Locking the channel makes assistant tasks on this driver run one at a time, and also
        // excludes any other code that locks the same channel object.
        synchronized (channel) {
            @SuppressWarnings("unchecked") AssistantPlugin.Result result = this.assistant.submit(task, channel);
            return result;
        }
    }

    @Override
    public void notifyJobStatus(String jobId, JobStatus jobStatus) {
        // It reports the result first, then updates JobManager, then lets a failed status drop the
        // connection; DONE and NOT_FULL_TICKET leave the status untouched.
        PrinterMonitorReporter.getInstance().reportPrinterJobFinish(puid, jobId, jobStatus);
        JobManager.updateJobStatus(puid, jobId, jobStatus);
        disconnectOnJobFailure(jobStatus);
    }

    /**
     * 添加打印任务
     *
     * @param job 打印作业对象
     */
    @Override
    public void addJob(PrintJob job) {
        // Null jobs are dropped without any error.
        if (job == null) {
            return;
        }
        jobQueue.enqueue(job);
    }

    @Override
    public boolean isSupportEnumColor() {
        return supportEnumColor;
    }

    public void setSupportEnumColor(boolean support) {
        supportEnumColor = support;
    }

}
