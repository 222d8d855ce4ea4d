/*
 * Checks the background mobile-traffic trace from end to end. The test writes the trace's switch,
 * rate and limit to storage, makes the only running process look cached, starts metrics, and waits
 * for the background manager's first poll to switch the traces on. It then records one Wi-Fi
 * request and one mobile request. Next it resets the manager's baseline and swaps in a provider
 * whose counters grow by 500 and then 1500. The report must be logged only after the second poll.
 * `Metrics`, `TrafficBgSysManager` and `ShadowLog` are process-wide, so the order of steps
 * matters.
 */
package com.meituan.metrics.traffic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.util.BasicTrafficUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * With the background traffic trace sampled on and the app started in the background, a request's
 * mobile traffic lands in its channel's background trace of this background session, and once the
 * system's background mobile bytes of the session pass the limit the report carries it; Wi-Fi
 * traffic is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficBgTraceTest {

    @Test
    public void backgroundMobileRequestLandsInItsTraceAndIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The switch, a rate of 1.0 and a 1000-byte limit go in before metrics starts at the init
        // call below, so that the poll's first tick already sees them; the limit sits between the
        // first poll's 500 bytes and the running 2000 after the second.
        CIPStorageCenter horn = CIPStorageCenter.instance(app, "metrics_bg_mobile_traffic_horn", 2);
        horn.setBoolean("enable_bg_mobile_traffic", true);
        horn.setDouble("bg_mobile_traffic_rate", 1.0);
        horn.setLong("bg_mobile_traffic_limit", 1000);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // The cached importance makes the one listed process count as backgrounded, which is the
        // state the background trace needs at start.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        TrafficMonitorTest.initMetricsWithTrafficOn();
        // The baseline is taken on the poll's own thread, so the test polls lastUnit every 10 ms
        // for up to 5 seconds instead of assuming it is there.
        long deadline = System.currentTimeMillis() + 5000;
        // the poll's first background tick switches the traces on in every process and takes its baseline
        while (TrafficBgSysManager.getInstance().lastUnit == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // The poll's switching-on work is posted to the main looper, so it has to be drained
        // before the shark trace can report active.
        ShadowLooper.idleMainLooper();
        assertTrue(TrafficBgSysManager.getInstance().getTraces().get("shark").isActive());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi record of 70000 down and 1 up, whose sum 70001 must not show up in the report,
        // proves Wi-Fi traffic is left out of the background trace.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Metrics.getInstance().recordTraffic(sharkRecord(70000, 1));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The mobile record is 300 down and 200 up, the downTotal, upTotal and
        // backgroundMobileTotal of 500 checked in the report.
        Metrics.getInstance().recordTraffic(sharkRecord(300, 200));

        // the system's background mobile counters: 500 bytes more at one poll (under the limit), 1500 at the next
        TrafficBgSysManager manager = TrafficBgSysManager.getInstance();
        // The log is cleared here so that report() sees only what the two controlled polls below
        // produce; otherwise an earlier report could satisfy the null check.
        ShadowLog.clear();
        // The baseline is forced to 5000 so the deltas no longer depend on whatever the real first
        // poll read.
        manager.lastUnit = counters(5000);
        // The first fill moves the reading from 5000 to 5500 (500, under the limit); each later
        // one adds 1500, so the second poll reads 7000, 2000 above the baseline.
        manager.trafficProvider = new SystemTrafficProvider(app) {
            long reading = 5000;

            @Override
            public boolean fillTrafficUnit(BasicTrafficUnit unit, boolean bgMobile) {
                reading += reading == 5000 ? 500 : 1500;
                unit.backgroundMobileBytes = reading;
                return true;
            }
        };
        manager.calculateBgMobileBytes(manager.lastUnit);
        ShadowLooper.idleMainLooper();
        // After one poll only 500 bytes have passed, which is below the 1000 limit, so no report
        // may exist yet.
        assertEquals(null, report());
        manager.calculateBgMobileBytes(manager.lastUnit);
        ShadowLooper.idleMainLooper();
        // After the second poll the session has 2000 bytes, past the limit, which is the
        // value=2000.0 checked below.
        String report = report();
        assertTrue(report, report != null && report.contains("\"bg_shark\":[{")
                && report.contains("\"backgroundMobileTotal\":500,\"upTotal\":200,\"downTotal\":300"));
        // The URI appears with its slashes escaped by the JSON writer and without the ?id=1 query,
        // since the closing quote follows the path directly.
        assertTrue(report, report.contains("\"bgURI\":\"https:\\/\\/api.test\\/orders\""));
        assertTrue(report, report.contains("topBusiness=shark"));
        assertFalse(report, report.contains("70001"));
        assertTrue(report, report.contains("value=2000.0"));
    }

    /**
     * Scans every Babel-tagged log line and keeps the last one that carries the background report
     * key, so the newest report wins; it returns null when none was logged.
     */
    private static String report() {
        String report = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
            if (item.msg.contains("mobile.traffic.trace.background")) {
                report = item.msg;
            }
        }
        return report;
    }

    /**
     * Only the background mobile counter is set; every other field keeps its default of zero.
     */
    private static BasicTrafficUnit counters(long backgroundMobile) {
        BasicTrafficUnit unit = new BasicTrafficUnit();
        unit.backgroundMobileBytes = backgroundMobile;
        return unit;
    }

    /**
     * The shark detail type sends the record to the "shark" trace, and its report shows up under
     * the bg_shark key; the rx and tx values become the record's down and up bytes.
     */
    private static TrafficRecord sharkRecord(long rx, long tx) {
        TrafficRecord record = new TrafficRecord("https://api.test/orders?id=1");
        record.rxBytes = rx;
        record.txBytes = tx;
        TrafficRecord.Detail detail = new TrafficRecord.Detail();
        detail.type = "shark";
        record.setDetail(detail);
        return record;
    }
}
