/*
 * Loads sampling rules into the ReportConfig singleton from a JSON string stored in HornConfigs,
 * then checks which sample type each bundle gets. It also checks that a tier with rate 0 never
 * wins a draw in SampleConfig. Finally it drives a FalseTouchMonitor through a scroll followed by
 * a quick tap and checks that leaving the page logs a false-touch metric. The tests share the
 * ReportConfig singleton, so each one loads the config it needs before using it.
 */
package com.dianping.shield.component.shielder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dianping.shield.component.shielder.base.MonitorMotionEvent;
import com.dianping.shield.component.shielder.base.ReportConfig;
import com.dianping.shield.component.shielder.base.SampleConfig;
import com.dianping.shield.component.shielder.monitor.FalseTouchMonitor;
import com.dianping.shield.component.shielder.monitor.ShieldMonitorEvent;
import com.dianping.shield.lifecycle.PageAppearType;
import com.dianping.shield.lifecycle.PageDisappearType;
import com.meituan.android.common.horn2.HornConfigs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Shield's monitors sample each bundle by the "shielder_config" property of Shield's Horn config.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportConfigTest {

    @Test
    public void eachBundleOfTheHornConfigGetsItsSampleTypeAndOthersAreOff() {
        // shielder_config is itself a string that holds JSON, which is why the inner quotes are
        // escaped twice: once for that string and once for Java.
        HornConfigs.put("shield_config", "{\"shielder_config\":\"{\\\"enabled\\\":true,\\\"sample_config\\\":{"
                + "\\\"shop\\\":{\\\"disabled_sample_rate\\\":-1,\\\"base_info_sample_rate\\\":1000},"
                + "\\\"order\\\":{\\\"disabled_sample_rate\\\":-1,\\\"base_info_sample_rate\\\":-1,\\\"cell_info_sample_rate\\\":1000}}}\"}");
        ReportConfig config = ReportConfig.getInstance();
        config.loadConfig();

        // The key carries a version after '|', yet it resolves to the "shop" entry; shop turns
        // disabled off with -1 and gives base info 1000, so base info is chosen.
        assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.getSampleType("shop|1.0"));
        // In order, both disabled and base info are -1, so the cell-info tier with 1000 is the one
        // picked.
        assertEquals(ReportConfig.SAMPLE_CELL_INFO, config.getSampleType("order|2.3"));
        // "home" has no entry, so it falls to the disabled type.
        assertEquals(ReportConfig.SAMPLE_DISABLED, config.getSampleType("home|1.0"));

        // A config that is not JSON changes nothing.
        HornConfigs.put("shield_config", "{\"shielder_config\":\"not json\"}");
        // After the unparsable load, shop still resolves as before, so the earlier rules must
        // survive a failed parse.
        config.loadConfig();
        assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.getSampleType("shop|1.0"));
    }

    @Test
    @Config(application = android.app.Application.class)
    public void aTierWhoseRateIsZeroIsNeverPicked() throws Exception {
        // Only the disabled rate is given, and it is 0; all 20000 draws must return base info, so
        // a zero-weight tier cannot win even once by chance.
        SampleConfig config = new SampleConfig(new JSONObject("{\"disabled_sample_rate\":0}"));
        for (int i = 0; i < 20000; i++) {
            assertEquals(ReportConfig.SAMPLE_BASE_INFO, config.selectSampleType());
        }
    }

    @Test
    @Config(application = android.app.Application.class)
    public void aTapThatLeavesThePageRightAfterAScrollIsReportedAsAFalseTouch() {
        // Only shop is sampled, with base info, which the monitor built below for "shop|1.0" needs
        // in order to report.
        HornConfigs.put("shield_config", "{\"shielder_config\":\"{\\\"enabled\\\":true,\\\"sample_config\\\":{"
                + "\\\"shop\\\":{\\\"disabled_sample_rate\\\":-1,\\\"base_info_sample_rate\\\":1000}}}\"}");
        ReportConfig.getInstance().loadConfig();
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        // Draining the main looper runs whatever setupActivity and setContentView posted before
        // the monitor sees events.
        shadowOf(Looper.getMainLooper()).idle();
        FalseTouchMonitor monitor = new FalseTouchMonitor("shop|1.0");
        monitor.onPageAppear(PageAppearType.APPEAR);
        // Press, view change, a scroll of 1, then release, followed by a second quick down and up:
        // the tap that comes right after a scroll.
        touch(monitor, activity, MotionEvent.ACTION_DOWN);
        monitor.onEvent(ShieldMonitorEvent.ON_VIEW_CHANGE, page);
        monitor.onEvent(ShieldMonitorEvent.ON_SCROLL, 1);
        touch(monitor, activity, MotionEvent.ACTION_UP);
        touch(monitor, activity, MotionEvent.ACTION_DOWN);
        touch(monitor, activity, MotionEvent.ACTION_UP);
        // Clearing the log leaves only what onPageDisappear writes for the check below.
        ShadowLog.clear();

        monitor.onPageDisappear(PageDisappearType.GO_AHEAD);

        assertTrue(ShadowLog.getLogsForTag("MetricMonitor").stream().anyMatch(log -> log.msg.contains("MFFalseTouch")));
    }

    /**
     * Each event uses the current uptime as both down and event time, at (10, 10), wrapped with
     * the activity and 0.
     */
    private static void touch(FalseTouchMonitor monitor, Activity activity, int action) {
        long now = SystemClock.uptimeMillis();
        monitor.onEvent(ShieldMonitorEvent.ON_MOTION_EVENT,
                MonitorMotionEvent.create(activity, MotionEvent.obtain(now, now, action, 10, 10, 0), 0));
    }
}
