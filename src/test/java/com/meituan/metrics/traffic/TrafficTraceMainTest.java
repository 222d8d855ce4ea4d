/*
 * Drives the main-process trace manager with hand-made daily system traffic samples. The config
 * comes from a system property, with a collect threshold of 1000 and a P1 threshold of 5000.
 * Intercepted records count only once the collect flag is on. `sample` sends running rx and tx
 * values through the listener proxy, and the test checks the Collect and P1 flags and the single
 * P1 report at each stage.
 */
package com.meituan.metrics.traffic;

import android.app.Application;

import com.meituan.metrics.util.BasicTrafficUnit;
import com.meituan.metrics.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With the metrics traffic monitor on, the main process's trace manager hears the app's system
 * traffic of the day: past the collect threshold it switches the traces on, and past the P1
 * threshold it saves them and reports them once, with the day's total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficTraceMainTest {

    @After
    public void tearDown() {
        // The thresholds are read from this system property, which is cleared so that later tests
        // don't inherit them.
        System.clearProperty("metricx.config");
    }

    @Test
    public void pastTheThresholdsTheTracesCountAndAreReportedOnce() throws Exception {
        System.setProperty("metricx.config", "{\"traffic_collect_threshold\":1000,"
                + "\"traffic_p1_alarm_threshold\":5000,\"traffic_p0_alarm_threshold\":-1}");
        List<Object[]> reports = new ArrayList<>();
        TrafficListenerProxy.getInstance().addTraceReportListener((date, type, total, trace) ->
                reports.add(new Object[]{date, type, total, trace}));
        TrafficMonitorTest.initMetricsWithTrafficOn();
        Application app = RuntimeEnvironment.getApplication();
        String today = TimeUtil.currentSysDate();

        // This 7-byte record arrives before collection starts, so it must not show up in the
        // report; only api.test is listed among the hosts.
        TrafficRecord before = new TrafficRecord("https://early.test/a");
        before.rxBytes = 7;
        TrafficInterceptedManager.getInstance().onTrafficIntercepted(app, before, 1000);
        // 600 + 300 is 900, below the collect threshold of 1000, so the Collect flag stays off.
        sample(600, 300);
        assertFalse(TrafficTraceUtil.hasTraceFlag("Collect", today));

        // 800 + 400 is 1200, past 1000, so collection is switched on and the next record counts.
        sample(800, 400);
        assertTrue(TrafficTraceUtil.hasTraceFlag("Collect", today));
        TrafficRecord record = new TrafficRecord("https://api.test/orders?id=1");
        record.rxBytes = 300;
        record.txBytes = 100;
        // This record's 300 down plus 100 up is the total of 400 in the sysSummary row.
        TrafficInterceptedManager.getInstance().onTrafficIntercepted(app, record, 1000);
        assertTrue(reports.isEmpty());

        // 4000 + 2000 is 6000, past the P1 threshold of 5000, which triggers the report with that
        // total; the next sample (6100) is still past it but must not report again.
        sample(4000, 2000);
        sample(4100, 2000);
        assertEquals(1, reports.size());
        assertEquals(today, reports.get(0)[0]);
        assertEquals("P1", reports.get(0)[1]);
        assertEquals(6000L, reports.get(0)[2]);
        assertTrue(TrafficTraceUtil.hasTraceFlag("P1", today));
        JSONObject trace = (JSONObject) reports.get(0)[3];
        JSONArray summary = trace.getJSONArray("sysSummary");
        assertEquals(400, summary.getJSONObject(0).getLong("total"));
        JSONArray hosts = trace.getJSONArray("nativeHostDetail");
        assertEquals(1, hosts.length());
        assertEquals("api.test", hosts.getJSONObject(0).getString("host"));
    }

    /**
     * Builds a unit with only rx and tx set, as the day's running totals, and hands it to the
     * proxy as a system traffic change.
     */
    private static void sample(long rx, long tx) {
        BasicTrafficUnit unit = new BasicTrafficUnit();
        unit.rxBytes = rx;
        unit.txBytes = tx;
        TrafficListenerProxy.getInstance().onSysTrafficChanged(unit);
    }
}
