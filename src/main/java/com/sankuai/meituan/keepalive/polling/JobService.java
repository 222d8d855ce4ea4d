/*
 * JobScheduler entry point for jobs armed by JobManager: it goes foreground on create and on each
 * start, hands the job id and the interval stored in the job extras to KeepAliveUtils.doJob, then
 * re-arms the same id through JobManager.startScheduleJob when the interval is positive.
 */
package com.sankuai.meituan.keepalive.polling;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.util.WMEServiceForegroundHelper;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {

    private static final String TAG = "JobService";

    private static final String DEFAULT_CHANNEL_NAME = "wm_notification_normal";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, 0, DEFAULT_CHANNEL_NAME);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, 0, DEFAULT_CHANNEL_NAME);
    }

    @Override
    public boolean onStartJob(JobParameters param) {
        int jobId = param.getJobId();
        KeepAliveUtils.logMessageWithTag(TAG, getClass().getSimpleName() + " onStartJob");

        // A missing extra or failed read leaves interval 0, which still runs the job but does not
        // reschedule it.
        long interval = 0;
        PersistableBundle extras = param.getExtras();
        if (extras != null) {
            try {
                interval = extras.getLong("interval", 0);
            } catch (Throwable e) {
                KeepAliveUtils.logErrorWithTag("jobSchedule getLong err", e);
            }
        }
        KeepAliveUtils.logMessage("doJob by jobSchedule: " + jobId + " interval:" + interval);

        KeepAliveUtils.doJob(jobId, interval);

        if (interval > 0) {
            JobManager.startScheduleJob(getApplicationContext(), jobId, interval);
        }
        // false tells JobScheduler the work finished synchronously in this call, so no jobFinished
        // call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters param) {
        KeepAliveUtils.logMessage("onStopJob, jobId: " + param.getJobId());
        // false asks JobScheduler for no retry; the next run depends on the reschedule made in
        // onStartJob.
        return false;
    }
}
