/*
 * Drives the keep-alive SDK in Robolectric. setUp starts it through WMBKeepAliveManager with a
 * fixed config, a callback that writes to a shared event list, and an enabled strategy; tearDown
 * destroys the KeepAliveManager instance after every test. Each test acts as the system would: it
 * sends screen broadcasts, starts the alarm service with an intent, starts polling or calls the
 * duplicate-push checks. Results are read from the event list, the shadow application's started
 * activities, the alarm and job schedulers, and return values.
 */
package com.sankuai.meituan.keepalive;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.meituan.android.common.locate.MasterLocator;
import com.sankuai.meituan.keepalive.polling.JobServiceCompat;
import com.sankuai.meituan.keepalive.polling.PollingWakeUpJobService;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveCallback;
import com.sankuai.meituan.keepalive.wrapper.IKeepAliveConfig;
import com.sankuai.meituan.keepalive.wrapper.KeepAliveStrategy;
import com.sankuai.meituan.keepalive.wrapper.WMBKeepAliveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keep-alive SDK as a host starts it: with the strategy on, the screen going off opens the
 * one-pixel page and the screen coming on closes it; an alarm runs the host's job and sets the
 * next one; a push seen before is dropped while duplicate checks are on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeepAliveTest {

    /**
     * Callback events are kept as plain strings; a copy-on-write list lets contains and toString
     * iterate without failing if a callback adds an event at the same time.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The config reads this field on every isDuplicateCheckEnabled call, so a test can turn
     * duplicate checks off partway through, as the push test does.
     */
    private boolean duplicateCheck = true;
    private Application app;

    private final IKeepAliveConfig config = new IKeepAliveConfig() {
        public boolean isKeepAliveEnabled() { return true; }
        public boolean isPollingEnabled() { return true; }
        public String getConfigKey() { return "store"; }
        public String getConfigName() { return "store"; }
        public boolean isDuplicateCheckEnabled() { return duplicateCheck; }
        public String getSharedPreferencesName() { return "keepalive_test"; }
        public long getMessageExpireMinutes() { return 60; }
        // No notification is supplied, and the strategy below turns notifications off as well.
        public Notification getNotification(Context context) { return null; }
    };

    private final IKeepAliveCallback callback = new IKeepAliveCallback() {
        public void onStart() { events.add("start"); }
        public void onAlarm(int id, long interval) { events.add("alarm " + id + " " + interval); }
        // Messages are not recorded, so no test here asserts on them.
        public void onMessage(String type, String value) { }
        public void onError(String cls, Throwable e) { events.add("error " + e); }
    };

    private final KeepAliveStrategy strategy = new KeepAliveStrategy() {
        public boolean isEnabled() { return true; }
        // With wake-up and notifications off and no locator, the screen, alarm, polling and push
        // paths are the ones exercised.
        public boolean isWakeupEnabled() { return false; }
        public boolean isNotificationEnabled() { return false; }
        public MasterLocator getLocator() { return null; }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The last argument is null; the start must still report onStart, which the first screen
        // test checks.
        WMBKeepAliveManager.startKeepAlive(app, config, callback, strategy, null);
    }

    @After
    public void tearDown() {
        // Pairs with the start in setUp, so every test gets its own start and destroy.
        KeepAliveManager.getInstance().destroy();
    }

    @Test
    public void theScreenGoingOffOpensTheOnePixelPageAndComingOnClosesIt() {
        assertTrue(events.contains("start"));
        // Idling the main looper after each broadcast delivers it to receivers before the test
        // reads what they did.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The next recorded activity start must target KeepAliveActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepAliveActivity.class.getName(), started.getComponent().getClassName());

        // The page is built from the exact intent the SDK sent, with its extras; the screen-on
        // broadcast that follows must then make it finish.
        ActivityController<KeepAliveActivity> page = Robolectric.buildActivity(KeepAliveActivity.class, started).setup();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isFinishing());

        // The system finds the notification listener the SDK declares.
        List<ResolveInfo> listeners = app.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService"), 0);
        // Only the first resolved service is compared, so the SDK's listener must be the first
        // match for that action.
        assertEquals(MyNotificationListenerService.class.getName(), listeners.get(0).serviceInfo.name);
    }

    @Test
    public void anAlarmRunsTheHostsJobAndSetsTheNextOne() {
        // The intent carries job id 7 and interval 60000; the callback records them as "alarm 7
        // 60000", which the assertion below matches exactly.
        Intent intent = new Intent(app, JobServiceCompat.class).setAction(JobServiceCompat.ACTION_DO_ALARM_JOB)
                .putExtra(JobServiceCompat.EXTRA_JOB_ID, 7).putExtra(JobServiceCompat.EXTRA_JOB_INTERVAL, 60000L);
        // create followed by startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and
        // start id 1, as a system start would.
        Robolectric.buildService(JobServiceCompat.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // events.toString() is the failure message, so a failing run shows which events did
        // arrive.
        assertTrue(events.toString(), events.contains("alarm 7 60000"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // After running the job, the service must have set another alarm; getNextScheduledAlarm is
        // null when none is pending.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void startingThePollingSchedulesTheWakeUpJob() {
        // It called JobManager.stopAllJobs, so a start cancelled what it should set.
        WMBKeepAliveManager.startPolling(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // get(0) expects the wake-up job to be the first pending job; an empty list throws instead
        // of failing the comparison.
        assertEquals(PollingWakeUpJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
    }

    @Test
    public void aPushSeenBeforeIsDroppedWhileDuplicateChecksAreOn() {
        // The first sighting of m1 through one entry point returns false; the same id through the
        // other entry point then returns true, so both share one record of seen ids.
        assertFalse(KeepAliveUtils.isAlreadyReceivedFromShark(app, "{\"msgUnionID\":\"m1\"}"));
        assertTrue(KeepAliveUtils.isAlreadyReceivedFromIm(app, "{\"msgUnionID\":\"m1\"}"));
        // An id that only begins a seen one is a new push.
        assertFalse(KeepAliveUtils.isAlreadyReceivedFromShark(app, "{\"msgUnionID\":\"m\"}"));
        assertFalse(KeepAliveUtils.isAlreadyReceivedFromShark(app, "{\"msgUnionID\":\"m2\"}"));
        // Text that is not JSON is reported as not seen, and no exception is thrown.
        assertFalse(KeepAliveUtils.isAlreadyReceivedFromShark(app, "not json"));
        duplicateCheck = false;
        // With the flag false, even the recorded m1 counts as new, so the check reads the config
        // on every call.
        assertFalse(KeepAliveUtils.isAlreadyReceivedFromShark(app, "{\"msgUnionID\":\"m1\"}"));
    }
}
