/*
 * Runs a repeating job per integer id by arming two one-shot timers together: an exact
 * AlarmManager alarm that starts JobServiceCompat with ACTION_DO_ALARM_JOB, and on Android M and
 * later a JobScheduler job for JobService. Neither timer repeats on its own; the service that
 * fires calls startScheduleJob again with the same id and interval, which cancels whatever is
 * still pending for that id and arms both timers afresh. The static scheduledJobIds set records
 * armed ids so stopAllJobs can cancel them. Failures of the system calls are logged while
 * keep-alive is enabled and rethrown once it is off.
 */
package com.sankuai.meituan.keepalive.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.os.SystemClock;

import com.sankuai.meituan.keepalive.KeepAliveManager;
import com.sankuai.meituan.keepalive.KeepAliveUtils;

import java.util.HashSet;

public class JobManager {

    private static final String TAG = "JobManager";

    /**
     * Ids are added by realStartSchedule and removed by realStopSchedule; stopSchedule cancels
     * timers without touching this set.
     */
    private static final HashSet<Integer> scheduledJobIds = new HashSet<>();

    /**
     * Slack added to the JobScheduler deadline: with a 60000 ms interval and polling enabled, the
     * job may run from 60000 ms and must run by 90000 ms.
     */
    private static final int DEADLINE_OFFSET_MS = 30 * 1000;

    public static void startScheduleJob(Context ctx, int id, long interval) {
        KeepAliveUtils.logMessageWithTag(TAG, "startScheduleJob id: " + id + ", interval: " + interval);
        // -1 is the default JobServiceCompat reads when the job-id extra is missing; such a
        // request is ignored while keep-alive is enabled and rejected with an exception otherwise.
        if (id == -1) {
            if (KeepAliveUtils.isKeepAliveEnabled()) {
                return;
            } else {
                throw new IllegalArgumentException("jobId illegal:" + id);
            }
        }

        // Cancel then re-arm, so the new interval replaces the old one for this id and the id ends
        // up recorded as armed.
        realStopSchedule(ctx, id);
        realStartSchedule(ctx, id, interval);
    }

    public static void stopAllJobs(Context ctx) {
        if (scheduledJobIds != null && scheduledJobIds.size() > 0) {
            // 遍历副本，realStopSchedule会从集合中移除id
            for (Integer jobId : new HashSet<>(scheduledJobIds)) {
                realStopSchedule(ctx, jobId.intValue());
            }
        }
        // The wake-up job is cancelled only when the strategy's wakeup switch is on, the same
        // switch under which JobServiceCompat schedules it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && KeepAliveUtils.isStrategyAlarmEnabled()) {
            PollingWakeUpJobService.cancel(ctx);
        }
        KeepAliveUtils.logMessageWithTag(TAG, "alarm stop all job");
    }

    private static void realStartSchedule(Context ctx, int id, long interval) {
        scheduledJobIds.add(id);
        KeepAliveUtils.logMessageWithTag(TAG, "realStartSchedule id:" + id + " interval:" + interval);
        // The alarm is armed on every API level but the JobScheduler job only from M, so below M
        // the alarm alone drives the repetition.
        startAlarmSchedule(ctx, id, interval);
        startJobSchedule(ctx, id, interval);
    }

    private static void realStopSchedule(Context ctx, int id) {
        KeepAliveUtils.logMessageWithTag(TAG, "realStopSchedule id: " + id);
        stopJobServiceSchedule(ctx, id);
        stopAlarmSchedule(ctx, id);
        scheduledJobIds.remove(id);
    }

    private static void stopJobServiceSchedule(final Context ctx, final int id) {
        KeepAliveUtils.logMessageWithTag(TAG, "stopJobServiceSchedule with id: " + id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                // The cancel is handed to KeepAliveManager.post rather than run here; this try
                // only catches failures of posting, and cancelJobScheduler handles its own.
                KeepAliveManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        cancelJobScheduler(ctx, id);
                    }
                });
            } catch (Exception e) {
                if (KeepAliveUtils.isKeepAliveEnabled()) {
                    KeepAliveUtils.logErrorWithTag(TAG, e);
                } else {
                    throw e;
                }
            }
        }
    }

    private static void cancelJobScheduler(Context ctx, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(id);
            } catch (Exception e) {
                if (KeepAliveUtils.isKeepAliveEnabled()) {
                    KeepAliveUtils.logErrorWithTag(TAG, e);
                } else {
                    throw e;
                }
            }
        }
    }

    public static void stopSchedule(Context ctx, int id) {
        stopAlarmSchedule(ctx, id);
        stopJobServiceSchedule(ctx, id);
    }

    public static void stopAlarmSchedule(Context ctx, int id) {
        KeepAliveUtils.logMessageWithTag(TAG, "stopAlarmSchedule with id: " + id);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        try {
            // The PendingIntent is rebuilt with interval 0 only to match the armed one: matching
            // uses the request code (the id) and the Intent's action and component, not its
            // extras. Errors are swallowed without a log while keep-alive is enabled.
            am.cancel(getAlarmPendingIntent(ctx, id, 0));
        } catch (Exception e) {
            if (!KeepAliveUtils.isKeepAliveEnabled()) {
                throw e;
            }
        }
    }

    private static void startJobSchedule(final Context ctx, int id, long interval) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeepAliveUtils.logMessageWithTag(TAG, "set jobSchedule id: " + id + ", interval: " + interval);
            try {
                // The interval travels in the job extras under "interval", which JobService reads
                // back to reschedule itself.
                final JobInfo.Builder mBuilder = new JobInfo.Builder(id, new ComponentName(ctx, JobService.class));
                mBuilder.setMinimumLatency(interval);
                // 轮询开关打开时设置最晚执行时间
                if (KeepAliveUtils.isPollingEnabled()) {
                    mBuilder.setOverrideDeadline(interval + DEADLINE_OFFSET_MS);
                }
                PersistableBundle extras = new PersistableBundle();
                extras.putLong("interval", interval);
                mBuilder.setExtras(extras);

                // The JobInfo is built here, but the schedule call itself is posted through
                // KeepAliveManager.
                KeepAliveManager.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleJob(ctx, mBuilder.build());
                    }
                });
            } catch (Exception e) {
                if (!KeepAliveUtils.isKeepAliveEnabled()) {
                    throw e;
                }
                KeepAliveUtils.logMessageWithTag(TAG, "set jobSchedule err:" + e);
            }
        }
    }

    private static void scheduleJob(Context ctx, JobInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            try {
                ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(info);
            } catch (Exception e) {
                if (KeepAliveUtils.isKeepAliveEnabled()) {
                    KeepAliveUtils.logErrorWithTag(TAG, e);
                } else {
                    throw e;
                }
            }
        }
    }

    private static void startAlarmSchedule(final Context context, int id, long interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmPend = null;
        try {
            // Any pending alarm for this id is cancelled before the new one is set; if building
            // the PendingIntent failed, no alarm is set.
            alarmPend = getAlarmPendingIntent(context, id, interval);
            am.cancel(alarmPend);
        } catch (Exception e) {
            KeepAliveUtils.logErrorWithTag(TAG, e);
            if (!KeepAliveUtils.isKeepAliveEnabled()) {
                throw e;
            }
        }
        if (alarmPend == null) {
            return;
        }
        KeepAliveUtils.logMessageWithTag(TAG, "setAlarm, interval: " + interval);
        try {
            // All branches use ELAPSED_REALTIME_WAKEUP, so the delay counts through sleep and the
            // alarm wakes the device; from M it may fire during Doze idle, from KitKat it is
            // exact, and older versions use set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + interval, alarmPend);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + interval, alarmPend);
            } else {
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + interval, alarmPend);
            }
        } catch (Exception e) {
            KeepAliveUtils.logError(e);
            if (!KeepAliveUtils.isKeepAliveEnabled()) {
                throw e;
            }

        }
    }

    public static PendingIntent getAlarmPendingIntent(Context ctx, int id, long interval) {
        return buildServicePendingIntent(ctx, id, interval, JobServiceCompat.ACTION_DO_ALARM_JOB);
    }

    public static Intent getScheduleIntent(Context ctx, int id, long interval) {
        // A plain Intent for JobServiceCompat; delivered with startService it makes the service
        // call startScheduleJob with these extras.
        return buildServiceIntent(ctx, id, interval, JobServiceCompat.ACTION_SCHEDULE_JOB);
    }

    private static PendingIntent buildServicePendingIntent(Context ctx, int id, long interval, String action) {
        Intent intent = buildServiceIntent(ctx, id, interval, action);
        // The id is the request code, so each id has its own PendingIntent; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing one, so a changed interval reaches the service.
        return PendingIntent.getService(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent buildServiceIntent(Context ctx, int id, long interval, String action) {
        Intent intent = new Intent(ctx, JobServiceCompat.class);
        intent.setAction(action);
        intent.putExtra(JobServiceCompat.EXTRA_JOB_ID, id);
        intent.putExtra(JobServiceCompat.EXTRA_JOB_INTERVAL, interval);
        return intent;
    }
}
