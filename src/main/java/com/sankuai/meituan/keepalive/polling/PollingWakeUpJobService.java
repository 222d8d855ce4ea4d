/*
 * Keeps a JobScheduler job with id 102 recurring about every two minutes, and each run starts
 * JobServiceCompat through WMEServiceForegroundHelper.startServiceCompat. On Android 7.0 and above
 * the job is one-shot, with both minimum latency and deadline set to INTERVAL_MILLIS, and
 * onStartJob calls schedule again to book the next run. Below 7.0 a periodic job recurs without
 * further calls. On 8.0 and above the service promotes itself to a foreground service in onCreate
 * and onStartCommand, using the normal notification channel. cancel stops the cycle by removing
 * the pending job with the same id.
 */
package com.sankuai.meituan.keepalive.polling;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.util.NotificationChannelHelper;
import com.sankuai.meituan.keepalive.util.WMEServiceForegroundHelper;

/**
 * 5.0以上的轮询唤醒任务，执行时拉起JobServiceCompat
 */
@TargetApi(21)
public class PollingWakeUpJobService extends android.app.job.JobService {

    private static final String LOG_TAG = "PollingWakeUpJobService";
    private static final int JOB_ID = 102;
    /**
     * 2 * 60 * 1000 = 120000 ms. It serves as the one-shot latency and deadline, as the periodic
     * interval, and, divided by 4, as a 30000 ms linear backoff.
     */
    private static final long INTERVAL_MILLIS = 2 * 60 * 1000;

    public static void schedule(Context context) {
        if (context == null) {
            return;
        }
        try {
            JobScheduler jobScheduler;
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Clears any pending job with this id before the new one is built.
            jobScheduler.cancel(JOB_ID);
            ComponentName JobComponentName = new ComponentName(context, PollingWakeUpJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, JobComponentName);
            //7.0及以上使用一次性任务：setMinimumLatency为最少延迟2分钟
            //setOverrideDeadline为最晚2分钟内执行
            //7.0以下使用2分钟的周期任务
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setMinimumLatency(INTERVAL_MILLIS);
                builder.setOverrideDeadline(INTERVAL_MILLIS);
                builder.setBackoffCriteria(INTERVAL_MILLIS / 4, JobInfo.BACKOFF_POLICY_LINEAR);
            } else {
                builder.setPeriodic(INTERVAL_MILLIS);
            }
            if(jobScheduler != null) {
                int result = jobScheduler.schedule(builder.build());
                // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any
                // value of 0 or below is logged as a failure.
                if (result <= 0) {
                    KeepAliveUtils.logMessageWithTag(LOG_TAG, "schedule PollingWakeUpJobService failed, code: " + result);
                }
            }
        } catch (Throwable e) {
            // Any exception here is only printed, and no job is left scheduled.
            e.printStackTrace();
        }
    }

    /**
     * 8.0及以上将该service启动为前台服务
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Passing 0 as the notification id makes startForegroundWithChannel fall back to
            // NOTIFICATION_ID.
            WMEServiceForegroundHelper.startForegroundWithChannel(LOG_TAG, this, 0, NotificationChannelHelper.NotificationConstant.NORMAL_CHANNEL_ID);
        }
    }

    /**
     * Called only when the service is started with startService rather than bound by the
     * scheduler, so the foreground promotion is repeated here for that path.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            WMEServiceForegroundHelper.startForegroundWithChannel(LOG_TAG, this, 0, NotificationChannelHelper.NotificationConstant.NORMAL_CHANNEL_ID);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void cancel(Context context) {
        if (context == null) {
            return;
        }
        try {
            JobScheduler jobScheduler;
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null) {
                jobScheduler.cancel(JOB_ID);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts JobServiceCompat, then ends the job right away with jobFinished(p, false), so no
     * retry is requested. A failure in starting the service is logged and does not prevent the job
     * from being finished or rescheduled.
     */
    @Override
    public boolean onStartJob(JobParameters p) {
        KeepAliveUtils.logMessageWithTag(LOG_TAG, "onStartJob for guard JobServiceCompat");
        Intent intent = new Intent(this, JobServiceCompat.class);
        try {
            WMEServiceForegroundHelper.startServiceCompat(LOG_TAG, this, intent);
        } catch (Exception e) {
            KeepAliveUtils.logErrorWithTag(LOG_TAG, e);
        }
        try {
            // On 7.0 and above the job is one-shot, so scheduling it again with the two-minute
            // latency is what keeps it repeating. Below 7.0 the periodic job recurs on its own.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobFinished(p, false);
                // schedule cancels this job id and books the next run 120000 ms out. This is what
                // keeps the one-shot job repeating on 7.0 and above.
                schedule(this);
            } else {
                jobFinished(p, false);
            }
        } catch (Exception e) {
            KeepAliveUtils.logErrorWithTag(LOG_TAG, e);
        }
        return true;
    }

    /**
     * Returning false asks for no reschedule when the system stops the job early.
     */
    @Override
    public boolean onStopJob(JobParameters p) {
        return false;
    }

}
