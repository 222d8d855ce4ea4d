/*
 * Reports the outcome of one check-update run whether the check succeeds or throws. It first takes
 * the miss report's result and the monitor's future, then waits on the check task. A finally block
 * reports the version, environment info and check logs, cancels the monitor and sets the flag back
 * to 1. An exception from the check still propagates after that block runs.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.reporter.MTWebViewReporterManager;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.update.model.CheckUpdateExternalEnvInfo;

import java.util.LinkedList;
import java.util.concurrent.ScheduledFuture;

public class CheckUpdateReportTask extends StreamTask<Boolean> {

    @Depend
    private MTWebViewEnvInfoTask envInfoTask;
    @Depend
    private MTWebViewVersionInfoTask mMTWebViewVersionInfoTask;
    @Depend
    private CheckUpdateExternalEnvInfoTask externalEnvInfoTask;
    @Depend
    private CheckUpdateTask checkUpdateTask;
    @Depend
    private CheckUpdateMissReportTask checkUpdateMissReportTask;
    @Depend
    private CheckUpdateMissMonitorTask checkUpdateMissMonitorTask;
    private Integer currentVersion;


    @Override
    protected Boolean execute() throws Throwable {
        //等待上个周期的CheckUpdate里的MissReport上报完毕
        checkUpdateMissReportTask.getResult();
        //重置miss信息
        ScheduledFuture<?> future = checkUpdateMissMonitorTask.getResult();
        // The finally block makes the report, the monitor cancellation and the flag reset happen
        // even when the check task fails.
        try {
            checkUpdateTask.getResult();
        } finally {
            //如果异常则使用老version上报
            currentVersion = mMTWebViewVersionInfoTask.getResult();
            // A null version from MTWebViewVersionInfoTask is reported as 0.
            int reportVersion = currentVersion == null ? 0 : currentVersion;
            //获取外部环境信息
            CheckUpdateExternalEnvInfo checkUpdateExternalEnvInfo = externalEnvInfoTask.getResult();
            //获取一次check log 信息
            LinkedList<TaskResultLogInfo> checkLogInfo = checkUpdateTask.getResultLogInfos();
            //上传check结果
            MTWebViewReporterManager.reportCheckUpdateResult(envInfoTask.getResult(), checkLogInfo, reportVersion, checkUpdateExternalEnvInfo);
            future.cancel(true);
            //重置标志位
            MTWebViewConfigManager.setCheckUpdateFlag(1);
        }
        return true;
    }
}
