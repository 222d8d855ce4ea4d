/*
 * Foreground service that both receives the alarms armed by JobManager and accepts requests to arm
 * them. onCreate goes foreground, reads the strategy's wakeup and location switches once, builds a
 * timer-based location loader when location is on and a locator exists, and schedules
 * PollingWakeUpJobService on Lollipop and later when wakeup is on. Each onStartCommand starts
 * location loading while the app is in the background and stops it while in the foreground, then
 * either arms a job (ACTION_SCHEDULE_JOB) or runs one and re-arms it (ACTION_DO_ALARM_JOB).
 * onDestroy stops loading still in progress.
 */
package com.sankuai.meituan.keepalive.polling;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.privacy.aop.LocationLoaderAOP;
import com.sankuai.meituan.keepalive.KeepAliveManager;
import com.sankuai.meituan.keepalive.KeepAliveUtils;
import com.sankuai.meituan.keepalive.util.NotificationChannelHelper;
import com.sankuai.meituan.keepalive.util.WMEServiceForegroundHelper;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveConfig;

public class JobServiceCompat extends Service {

    public static final String TAG = "JobServiceCompat";

    /**
     * Actions recognised by onStartCommand; any other or missing action only refreshes the
     * foreground and location state.
     */
    public static final String ACTION_SCHEDULE_JOB = "com.sankuai.meituan.ACTION_SCHEDULE_JOB";
    public static final String ACTION_DO_ALARM_JOB = "com.sankuai.meituan.ACTION_DO_ALARM_JOB";
    public static final String EXTRA_JOB_ID = "job_id";
    public static final String EXTRA_JOB_INTERVAL = "job_intent_interval";
    public static final String EXTRA_JOB_INTENT_FACTORY = "job_intent_factory";

    /**
     * Passed to every foreground call in this service, from onCreate and from each start command.
     */
    private static final int POLL_FOREGROUND_SERVICE_ID = -37201;
    private static final String POLL_NOTIFICATION_CHANNEL_NAME = "wm_notification_poll";

    /**
     * Snapshots of the strategy switches taken at creation; later changes apply only when the
     * service is created again.
     */
    private boolean pollingEnabled = false;
    private boolean locationEnabled = false;
    private Loader<Location> locationLoader;


    /**
     * Extras from args are copied onto the intent, and the start goes through
     * WMEServiceForegroundHelper with the application context.
     */
    public static void startAction(Context ctx, String action, Bundle args) {
        KeepAliveUtils.logMessageWithTag(TAG, "start action:" + action);
        Intent intent = new Intent(ctx, JobServiceCompat.class);
        intent.setAction(action);
        if (args != null) {
            intent.putExtras(args);
        }
        WMEServiceForegroundHelper.startServiceCompat(TAG, ctx.getApplicationContext(), intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification();
        pollingEnabled = KeepAliveUtils.isStrategyAlarmEnabled();
        locationEnabled = KeepAliveUtils.isStrategyLocationEnabled();
        //开启定位策略时才初始化locationLoader
        if (locationEnabled && KeepAliveUtils.getStrategyLocator() != null) {
            LoadConfigImpl config = new LoadConfigImpl();
            // 定时定位间隔180秒
            config.set("deliverInterval", "180000");
            LocationLoaderFactoryImpl factory = new LocationLoaderFactoryImpl(KeepAliveUtils.getStrategyLocator());
            // The loader uses the timer strategy; it is created here but not started, since
            // onStartCommand starts it.
            locationLoader = LocationLoaderAOP.createLoaderWithConfig(factory, getApplicationContext(),
                    LocationLoaderFactory.LoadStrategy.timer, config);
            // The listener only logs that a location arrived; results are neither stored nor
            // forwarded.
            locationLoader.registerListener(0, new Loader.OnLoadCompleteListener() {

                @Override
                public void onLoadComplete(final Loader loader, final Object o) {
                    onLocationResult(loader, (Location) o);
                }

                public void onLocationResult(final Loader<Location> loader, final Location result) {
                    if (result != null) {
                        KeepAliveUtils.logMessageWithTag(TAG, "result on Location");
                    }
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pollingEnabled) {
                PollingWakeUpJobService.schedule(this);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start, not only from onCreate, so each start request is followed by a
        // foreground call.
        WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, POLL_FOREGROUND_SERVICE_ID, POLL_NOTIFICATION_CHANNEL_NAME);
        // Location loads only while the app is in the background: started plus foreground stops
        // it, stopped plus background starts it, and the other two combinations leave it as is.
        if (locationLoader != null && locationEnabled && KeepAliveUtils.getStrategyLocator() != null) {
            if (locationLoader.isStarted()) {
                if (KeepAliveUtils.isAppInForeground()) {
                    locationLoader.stopLoading();
                }
            } else {
                if (!KeepAliveUtils.isAppInForeground()) {
                    locationLoader.startLoading();
                }
            }
        }
        String action = (intent == null) ? null : intent.getAction();
        KeepAliveUtils.logMessageWithTag(TAG, getClass().getSimpleName() + " onStartCommand ＋ action ＝ " + action);

        KeepAliveUtils.logMessageWithTag(TAG, "action:" + action);
        if (ACTION_SCHEDULE_JOB.equals(action)) {
            // Missing extras default to -1, and an id of -1 is ignored or rejected by
            // startScheduleJob.
            int id = intent.getIntExtra(EXTRA_JOB_ID, -1);
            long interval = intent.getLongExtra(EXTRA_JOB_INTERVAL, -1);
            KeepAliveUtils.logMessageWithTag(TAG, "alarm schedule job,interval:" + interval);
            JobManager.startScheduleJob(getApplicationContext(), id, interval);
        } else if (ACTION_DO_ALARM_JOB.equals(action)) {
            int id = intent.getIntExtra(EXTRA_JOB_ID, -1);
            // With a missing interval of -1 the job still runs, but, as with any non-positive
            // interval, it is not re-armed.
            long interval = intent.getLongExtra(EXTRA_JOB_INTERVAL, -1);

            KeepAliveUtils.doJob(id, interval);

            if (interval > 0) {
                JobManager.startScheduleJob(getApplicationContext(), id, interval);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    //轮询，启动前台保活服务
    private void startForegroundNotification() {
        // Errors here are logged and swallowed, so onCreate goes on to set up location and polling
        // even if going foreground failed.
        try {
            IKeepAliveConfig config = KeepAliveManager.getInstance().getConfig();
            if (config != null) {
                // A notification supplied by the config is preferred; with none, or with no config
                // at all, the helper puts the service in the foreground on the poll channel
                // instead.
                Notification notification = config.getNotification(getApplicationContext());
                if (notification != null) {
                    // 创建轮询通知的channel
                    NotificationChannelHelper.createChannel(getApplicationContext(), POLL_NOTIFICATION_CHANNEL_NAME);
                    startForeground(POLL_FOREGROUND_SERVICE_ID, notification);
                    KeepAliveUtils.logMessageWithTag(TAG, "ServiceForegroundHelper.startForeground");
                } else {
                    WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, POLL_FOREGROUND_SERVICE_ID, POLL_NOTIFICATION_CHANNEL_NAME);
                    KeepAliveUtils.logMessageWithTag(TAG, "ServiceForegroundHelper.startForeground with no notification");
                }
            } else {
                WMEServiceForegroundHelper.startForegroundWithChannel(TAG, this, POLL_FOREGROUND_SERVICE_ID, POLL_NOTIFICATION_CHANNEL_NAME);
                KeepAliveUtils.logMessageWithTag(TAG, "ServiceForegroundHelper.startForeground with no config");
            }
        } catch (Exception e) {
            KeepAliveUtils.logErrorWithTag(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        KeepAliveUtils.logMessageWithTag(TAG, "onDestroy: destroy JobServiceCompat");
        // Only a loader that is still loading is stopped.
        if (locationEnabled && locationLoader != null && locationLoader.isStarted()) {
            locationLoader.stopLoading();
        }
        super.onDestroy();
    }
}
