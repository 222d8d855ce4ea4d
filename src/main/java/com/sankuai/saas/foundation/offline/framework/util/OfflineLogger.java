/*
 * Reports offline-framework events to CodeLogService under the scene "qnh-offline". The static
 * reportError and reportNormal send a message with the action as module, and the Logger overrides
 * route to them. Instance methods report chain and task outcomes and timings with fixed module and
 * event names, and reportDataBaseSize sends the work database size as the report value. Each call
 * fetches the service from BundlePlatform, then builds and reports one message.
 */
package com.sankuai.saas.foundation.offline.framework.util;

import android.content.Context;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * channel:qnh-offline
 */
public class OfflineLogger extends Logger {

    /**
     * Scene tag set on every message this class reports.
     */
    private static final String SCENE = "qnh-offline";

    /**
     * Error events use level 2 and type 1, the same pair as the execute_failed reports; only the
     * first throwable is attached, and a null or empty varargs array attaches none.
     */
    public static void reportError(String action, String message, Throwable... throwable) {
        Map<String, Object> values = new HashMap<>();
        values.put("message", message);
        IMessage iMessage = BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setEvent("error")
                .setModule(action)
                .putValues(values)
                .setLevel(2)
                .setType(1);
        if (throwable != null && throwable.length > 0) {
            iMessage.setThrowable(throwable[0]);
        }
        iMessage.report();
    }

    /**
     * Same message shape as reportError, but with event "normal", level 0 and type 0.
     */
    public static void reportNormal(String action, String message, Throwable... throwable) {
        Map<String, Object> values = new HashMap<>();
        values.put("message", message);
        IMessage iMessage = BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule(action)
                .setEvent("normal")
                .putValues(values)
                .setLevel(0)
                .setType(0);
        if (throwable != null && throwable.length > 0) {
            iMessage.setThrowable(throwable[0]);
        }
        iMessage.report();
    }

    /**
     * 上报队列数据库大小
     */
    public static void reportDataBaseSize(Context context) {
        // The size comes from WorkDatabaseHelper and is sent as the report value rather than in a
        // values map.
        long dbSize = WorkDatabaseHelper.getDataBaseSize(context);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("database")
                .setEvent("size_report")
                .setReportValue(dbSize)
                .setLevel(1)
                .setType(0)
                .report();
    }


    /**
     * Chain and task reports share the values keys "chan_id", "work_id" and "chain_completed";
     * success uses level 1 and type 0, failure level 2 and type 1.
     */
    public void reportChainSuccess(String chainId, boolean chainCompleted) {
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("chain_completed", chainCompleted);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("chain")
                .setEvent("execute_success")
                .putValues(values)
                .setLevel(1)
                .setType(0)
                .report();
    }

    /**
     * Failure adds the failing workId, which the chain success report leaves out.
     */
    public void reportChainFailure(String chainId, String workId, boolean chainCompleted) {
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("work_id", workId);
        values.put("chain_completed", chainCompleted);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("chain")
                .setEvent("execute_failed")
                .putValues(values)
                .setLevel(2)
                .setType(1)
                .report();
    }

    /**
     * Task-level counterparts of the chain reports, with module "task" instead of "chain".
     */
    public void reportWorkSuccess(String chainId, String workId, boolean chainCompleted) {
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("work_id", workId);
        values.put("chain_completed", chainCompleted);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("task")
                .setEvent("execute_success")
                .putValues(values)
                .setLevel(1)
                .setType(0)
                .report();
    }

    public void reportWorkFailure(String chainId, String workId, boolean chainCompleted) {
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("work_id", workId);
        values.put("chain_completed", chainCompleted);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("task")
                .setEvent("execute_failed")
                .putValues(values)
                .setLevel(2)
                .setType(1)
                .report();
    }

    /**
     * The report value is the duration: start 1000 and end 1750 report 750; the raw times and
     * retryCount go in the values map.
     */
    public void reportExecuteTime(String chainId, String workId, long executeStartTime, long executeEndTime, int retryCount) {
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("work_id", workId);
        values.put("execute_start_time", executeStartTime);
        values.put("execute_end_time", executeEndTime);
        values.put("retry_count", retryCount);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("task")
                .setEvent("execute_time")
                .putValues(values)
                .setReportValue(executeEndTime - executeStartTime)
                .setLevel(1)
                .setType(0)
                .report();
    }

    /**
     * 上报任务的调度时长
     */
    public void reportScheduleTime(String chainId, String workId, long executeTimeAt, long enqueuedTimeAt) {
        // The report value is the wait between enqueueing and execution, executeTimeAt minus
        // enqueuedTimeAt: enqueued at 500 and run at 2000 reports 1500.
        Map<String, Object> values = new HashMap<>();
        values.put("chan_id", chainId);
        values.put("work_id", workId);
        values.put("execute_time", executeTimeAt);
        values.put("enqueued_time", enqueuedTimeAt);
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(SCENE)
                .setModule("task")
                .setEvent("schedule_time")
                .putValues(values)
                .setReportValue(executeTimeAt - enqueuedTimeAt)
                .setLevel(1)
                .setType(0)
                .report();
    }

    /**
     * Only error goes to reportError; debug, info, verbose and warning all share reportNormal, so
     * their levels are not told apart in reports.
     */
    @Override
    public void debug(String action, String message, Throwable... throwable) {
        reportNormal(action, message, throwable);
    }

    @Override
    public void error(String action, String message, Throwable... throwable
    ) {
        reportError(action, message, throwable);
    }

    @Override
    public void info(String action, String message, Throwable... throwable) {
        reportNormal(action, message, throwable);
    }

    @Override
    public void verbose(String action, String message, Throwable... throwable) {
        reportNormal(action, message, throwable);
    }

    @Override
    public void warning(String action, String message, Throwable... throwable) {
        reportNormal(action, message, throwable);
    }
}
