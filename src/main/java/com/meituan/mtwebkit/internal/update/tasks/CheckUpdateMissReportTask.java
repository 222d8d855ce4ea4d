/*
 * Reports a check-update miss only when the check-update flag still reads 0. The report takes the
 * environment info, the stored missed time, the miss info and the external environment info from
 * its two dependencies. The task always returns true.
 */
package com.meituan.mtwebkit.internal.update.tasks;

import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.reporter.MTWebViewReporterManager;
import com.meituan.mtwebkit.internal.task.Depend;
import com.meituan.mtwebkit.internal.task.StreamTask;
import com.meituan.mtwebkit.internal.update.model.CheckUpdateExternalEnvInfo;

/**
 * 负责checkupdate miss打点
 */
public class CheckUpdateMissReportTask extends StreamTask<Boolean> {

    @Depend
    private MTWebViewEnvInfoTask envInfoTask;
    @Depend
    private CheckUpdateExternalEnvInfoTask externalEnvInfoTask;

    @Override
    protected Boolean execute() throws Throwable {
        //发生过miss才需要上报
        if (MTWebViewConfigManager.getCheckUpdateFlag() == 0) {
            CheckUpdateExternalEnvInfo checkUpdateExternalEnvInfo = externalEnvInfoTask.getResult();
            MTWebViewReporterManager.reportCheckUpdateMiss(envInfoTask.getResult(), MTWebViewConfigManager.getCheckUpdateTimeMissed(), MTWebViewConfigManager.getCheckUpdateMissInfo(), checkUpdateExternalEnvInfo);
            // The miss status is reset only after the report call returns, so an exception from
            // the reporter leaves it unchanged.
            MTWebViewConfigManager.setCheckUpdateMissStatus(0);
        }
        return true;
    }
}
