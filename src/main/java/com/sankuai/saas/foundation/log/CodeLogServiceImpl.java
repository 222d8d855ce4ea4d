/*
 * Logging service that queues messages and traces on a single-thread executor, which exists only
 * between start() and stop(). Each queued item runs its onReport, then goes to the handlers in
 * list order until one returns true. Custom timing tasks are looked up by id in the Metrics
 * MetricsSpeedMeterTask registry, created only if absent and removed when done. Launch steps go to
 * Metrics only in the main process. Business logs and app user info are handed to the
 * BusinessLogManager singleton.
 */
package com.sankuai.saas.foundation.log;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.businesslog.BusinessLogManager;
import com.sankuai.saas.foundation.log.businesslog.model.BusinessLog;
import com.sankuai.saas.foundation.log.model.BusinessAppUserInfo;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Registered as the CodeLogService implementation; EnvironmentServiceImpl reaches it through
 * BundlePlatform.getService(CodeLogService.class).
 */
@Service(service = CodeLogService.class)
final class CodeLogServiceImpl extends ABundleService implements CodeLogService {

    /**
     * Volatile so that report and trace on any thread see the executor written by start or stop;
     * null means not running.
     */
    private volatile ExecutorService service;
    /**
     * List order is priority: the first handler whose handle returns true ends dispatch for that
     * item.
     */
    private final List<Handler> handlerList;
    /**
     * Wall-clock time of the last "app_created" step; 0 until one is recorded.
     */
    private long mRecordApplicationCreatedTime;

    CodeLogServiceImpl(@NonNull List<Handler> handlerList) {
        this.handlerList = handlerList;
    }

    @Override
    public void customMeterCreate(String meterTaskId) {
        if (null == meterTaskId) {
            return;
        }
        MetricsSpeedMeterTask task = MetricsSpeedMeterTask.obtain(meterTaskId);
        // Creating only when absent means a repeated create keeps the running task and its
        // recorded steps.
        if (task == null) {
            MetricsSpeedMeterTask.createCustomSpeedMeterTask(meterTaskId, true);
        }
    }

    @Override
    public void customMeterDone(String meterTaskId) {
        if (null == meterTaskId) {
            return;
        }
        MetricsSpeedMeterTask task = MetricsSpeedMeterTask.obtain(meterTaskId);
        // The task is reported and then removed, so the same id can be created again; an unknown
        // id does nothing.
        if (task != null) {
            task.report();
            MetricsSpeedMeterTask.removeCustomSpeedMeterTask(meterTaskId);
        }
    }

    @Override
    public void customMeterStep(String meterTaskId, String stepKey) {
        if (null == meterTaskId || null == stepKey) {
            return;
        }
        MetricsSpeedMeterTask task = MetricsSpeedMeterTask.obtain(meterTaskId);
        // Steps for an unknown or already removed id are ignored.
        if (task != null) {
            task.recordStep(stepKey);
        }
    }

    @Override
    public void customMeterStep(String meterTaskId, String stepKey, long interval) {
        if (null == meterTaskId || null == stepKey) {
            return;
        }
        MetricsSpeedMeterTask task = MetricsSpeedMeterTask.obtain(meterTaskId);
        if (task != null) {
            // An interval of 0 or less skips the timing check and only records the step.
            if (interval > 0) {
                try {
                    // 存在over interval的问题，一旦over立刻finish
                    Field lastStepTimeField = MetricsSpeedMeterTask.class.getDeclaredField("c");
                    Field lastStepDurationField = MetricsSpeedMeterTask.class.getDeclaredField("d");
                    lastStepTimeField.setAccessible(true);
                    lastStepDurationField.setAccessible(true);
                    long mLastStepTimeMillis = lastStepTimeField.getLong(task);
                    long mLastStepDuration = lastStepDurationField.getLong(task);
                    long currentTimeMillis = SystemClock.elapsedRealtime();
                    // Example: c=1000, d=200, now=5000, interval=3000 gives 3800 > 3000. The task
                    // is removed without being reported, and the step is not recorded.
                    if (currentTimeMillis - mLastStepTimeMillis - mLastStepDuration > interval) {
                        // over interval finish
                        MetricsSpeedMeterTask.removeCustomSpeedMeterTask(meterTaskId);
                        return;
                    }
                } catch (Exception e) {
                    // Any reflection failure, such as a missing field, only logs a warning and
                    // still records the step below.
                    SaLogger.warn(Constants.LOG_SCENE, "customMeterStep, can't reflect mLastStepDuration");
                }
            }
            // Delegates to the two-argument overload, which looks the task up again.
            customMeterStep(meterTaskId, stepKey);
        }
    }

    @Override
    public IBusinessLog obtainBusinessLog() {
        // Each obtain method returns a new object with this service attached to it.
        BusinessLog businessLog = new BusinessLog();
        businessLog.attach(this);
        return businessLog;
    }

    @Override
    public IMessage obtainMessage() {
        ReportMessage message = new ReportMessage();
        message.attach(this);
        return message;
    }

    @Override
    public ITrace obtainTrace() {
        ReportTrace trace = new ReportTrace();
        trace.attach(this);
        return trace;
    }


    @Override
    public void recordLaunch(String launchStep) {
        SaLogger.debug(Constants.LOG_SCENE, "MetricsSpeedMeterTask launchStep -->" + launchStep);
        // Launch steps from other processes are logged and dropped.
        if (!CommonUtils.isMainProcess()) {
            SaLogger.debug(Constants.LOG_SCENE, "MetricsSpeedMeterTask recordLaunch in sub process, ignore -->" + launchStep);
            return;
        }
        Metrics codeLog = Metrics.getInstance();
        codeLog.recordLaunchStep(launchStep);
        // A "splash_created" at least 15000 ms of wall-clock time after "app_created" discards the launch record.
        // Without a prior "app_created" the stored time is 0, so this test passes.
        if (TextUtils.equals(launchStep, "app_created")) {
            mRecordApplicationCreatedTime = System.currentTimeMillis();
        } else if (TextUtils.equals(launchStep, "splash_created")
                && (System.currentTimeMillis() - mRecordApplicationCreatedTime >= 15 * 1000)) {
            codeLog.discardLaunch();
        }
        // Checked separately from the if/else above, so "splash_resumed" always triggers
        // reportLaunch in the main process.
        if (TextUtils.equals(launchStep, "splash_resumed")) {
            codeLog.reportLaunch();
        }
    }

    @Override
    public void report(IMessage message) {
        // The field is read once into a local, so a concurrent stop() that nulls it cannot break
        // the check and execute that follow.
        ExecutorService executor = service;
        if (null == executor) {
            Utils.throwErrorOnDebug("service not start yet");
            return;
        }
        // Any IMessage that is not a Message throws ClassCastException here.
        Message realMessage = (Message) message;
        // Invalid messages are passed to Utils.throwErrorOnDebug and never queued.
        if (realMessage.validate()) {
            try {
                executor.execute(
                    () -> {
                        // Runs on the executor thread, just before handler dispatch.
                        realMessage.onReport();
                        // 交给第一个能处理的 handler
                        for (Handler handler : handlerList) {
                            // If no handler returns true, the message is dropped silently.
                            if (handler.handle(realMessage)) {
                                break;
                            }
                        }
                    });
            } catch (RejectedExecutionException e) {
                // stop() ran after the executor was read; the message is dropped.
            }
        } else {
            Utils.throwErrorOnDebug("message validate fail");
        }
    }

    @Override
    public void reportBusinessLog(IBusinessLog businessLog) {
        // Implementations other than BusinessLog are ignored without error.
        if (businessLog instanceof BusinessLog) {
            BusinessLog realBusinessLog = (BusinessLog) businessLog;
            BusinessLogManager.getInstance().report(realBusinessLog);
        }
    }

    @Override
    public void reportBusinessLogImmediately(IBusinessLog businessLog) {
        if (businessLog instanceof BusinessLog) {
            BusinessLog realBusinessLog = (BusinessLog) businessLog;
            BusinessLogManager.getInstance().reportImmediately(realBusinessLog);
        }
    }

    public void start() {
        // Repeated calls keep the existing executor.
        if (null == service) {
            service = Executors.newSingleThreadExecutor();
        }
    }

    public void stop() {
        if (null != service) {
            // shutdown lets queued tasks finish but rejects new ones; setting null makes later
            // report and trace calls take the not-started branch.
            service.shutdown();
            service = null;
        }
    }

    @Override
    public void trace(ITrace trace) {
        // Same single read of the executor as in report, for the same reason.
        ExecutorService executor = service;
        if (null == executor) {
            Utils.throwErrorOnDebug("service not start yet");
            return;
        }
        // Any ITrace that is not a Trace throws ClassCastException here.
        Trace realTrace = (Trace) trace;
        if (realTrace.validate()) {
            try {
                executor.execute(
                    () -> {
                        realTrace.onReport();
                        for (Handler handler : handlerList) {
                            if (handler.handle(realTrace)) {
                                break;
                            }
                        }
                    });
            } catch (RejectedExecutionException e) {
                // stop() ran after the executor was read; the trace is dropped.
            }
        } else {
            Utils.throwErrorOnDebug("trace validate fail");
        }
    }

    @Override
    public void upload() {
        // Sends an "upload" event at level 1, then asks every handler, in list order, to upload on
        // the calling thread.
        obtainMessage()
                .setScene("codeLog") // 日志场景
                .setModule("codeLog") // 日志模块
                .setEvent("upload") // 关注点
                .setLevel(1) // 日志等级
                .report();
        for (Handler handler : handlerList) {
            handler.upload();
        }
    }

    @Override
    public ITrace findTrace(String traceKey) {
        // Lookup is delegated to ReportTrace's static findTrace; this instance keeps no trace
        // state.
        return ReportTrace.findTrace(traceKey);
    }

    @Override
    public ISession obtainSession() {
        // Each call creates a new session bound to this service.
        return new ReportSession(this);
    }

    @Override
    public void recordLoganActionLog(String log) {
        // Writes the string to Logan with type value 2.
        Logan.w(log, 2);
    }

    @Override
    public void reportBusinessAppInfo(BusinessAppUserInfo businessAppUserInfo) {
        // Passed straight to BusinessLogManager without a null check.
        BusinessLogManager.getInstance().reportAppUserInfo(businessAppUserInfo);
    }

}
