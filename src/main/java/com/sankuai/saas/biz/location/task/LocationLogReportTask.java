/*
 * Schedules a one-time flush of pending location logs 5 seconds after execute runs, posting it to
 * a Handler bound to the Looper of the calling thread, so that thread must have one.
 */
package com.sankuai.saas.biz.location.task;

import android.app.Application;
import android.os.Handler;

import com.meituan.android.aurora.AuroraUITask;
import com.sankuai.saas.biz.location.log.LocationLogManager;

public class LocationLogReportTask extends AuroraUITask {

    public LocationLogReportTask(String name) {
        super(name);
    }

    @Override
    public void execute(Application application) {
        new Handler().postDelayed(LocationLogReportTask::flushLocationLogs, 5000);
    }

    private static void flushLocationLogs() {
        LocationLogManager.getInstance().reportPendingLogs();
    }
}
