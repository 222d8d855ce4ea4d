/*
 * Checks the WebView summary trace's count, save, report and clear cycle, next to a pike business
 * trace. Resources are fed in as JSON. Only network URLs parsed while the trace is on add to the
 * day's row, and each save adds to the stored row. The report is one row that is also passed to
 * the dispatcher, and the pike trace, which gets no records of its business, reports an empty
 * array.
 */
package com.meituan.metrics.traffic.trace;

import android.app.Application;

import com.meituan.metrics.traffic.TrafficMonitorTest;
import com.meituan.metrics.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A business's summary trace, switched on, counts the records of its business that reach the
 * traffic traces, adds each save to the day's stored row and reports the day's row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficTraceTest {

    @Test
    public void aWebViewsResourcesAreCountedSavedAndReported() throws Exception {
        TrafficMonitorTest.initMetricsWithTrafficOn();
        MTWebviewSummaryTrafficTrace trace = new MTWebviewSummaryTrafficTrace();
        BusinessSummaryTrafficTrace pike = new BusinessSummaryTrafficTrace("pike", true);
        trace.onSwitchChanged(true);
        pike.onSwitchChanged(true);

        // Of the two resources, only the https one (300) is counted; the data: URL's 99 bytes stay
        // out of the total.
        trace.parseResourcesJson("[{\"resources\":[{\"url\":\"https://a.test/x.js\",\"size\":300},"
                + "{\"url\":\"data:image/png\",\"size\":99}]}]");
        trace.saveTraceStorage();
        // The second save adds 20 to the 300 already stored, giving the day's total of 320.
        trace.parseResourcesJson("[{\"resources\":[{\"url\":\"https://a.test/y.css\",\"size\":20}]}]");
        trace.saveTraceStorage();
        trace.onSwitchChanged(false);
        // Parsed after the switch is off, so these 5 bytes are not counted even though a save
        // follows.
        trace.parseResourcesJson("[{\"resources\":[{\"url\":\"https://a.test/z.css\",\"size\":5}]}]");
        trace.saveTraceStorage();

        List<String> dispatched = new ArrayList<>();
        JSONArray report = (JSONArray) trace.fetchTraceForReport(TimeUtil.currentSysDate(), (data, label) -> dispatched.add(label + " " + data));
        assertEquals(1, report.length());
        JSONObject row = report.getJSONObject(0);
        assertEquals(320, row.getLong("total"));
        // Resource sizes count as download only, so all 320 are down, none are up, and the
        // foreground and background split adds back to 320.
        assertEquals(320, row.getLong("downTotal"));
        assertEquals(0, row.getLong("upTotal"));
        assertEquals(320, row.getLong("foregroundTotal") + row.getLong("backgroundTotal"));
        // The dispatcher is called once, with the trace's label and the same array that is
        // returned.
        assertEquals(List.of("mtwebviewSummary " + report), dispatched);
        assertEquals("[]", pike.fetchTraceForReport(TimeUtil.currentSysDate(), (data, label) -> { }).toString());

        // After the day's storage is cleared, the report for that day is empty.
        trace.clearTraceStorage(TimeUtil.currentSysDate());
        assertEquals(0, ((JSONArray) trace.fetchTraceForReport(TimeUtil.currentSysDate(), (data, label) -> { })).length());
    }
}
