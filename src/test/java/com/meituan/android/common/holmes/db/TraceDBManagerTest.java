/*
 * Sets up the trace store singleton with a listener whose limit is 3, then saves five logs named
 * m1 to m5 in order. The test checks that three rows remain and that the JSON query returns m3
 * before m5, with no m2. The listener's onQuery returns true but runs nothing, so the JSON comes
 * from the store directly.
 */
package com.meituan.android.common.holmes.db;

import android.app.Application;

import com.meituan.android.common.holmes.bean.TraceLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trace store keeps the newest rows up to its listener's limit, and a query that the
 * listener takes but does not run in time is answered from the store directly, oldest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TraceDBManagerTest {

    @Test
    public void theStoreKeepsTheNewestRowsUpToItsLimit() {
        TraceDBManager manager = TraceDBManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), new TraceDBManager.OnTraceListener() {
            @Override
            public void onError(Throwable t, boolean intercepted) {
            }

            @Override
            public boolean onQuery(int requestId, int mode) {
                // Accepts every query without answering it, which sends the query down the store's
                // own path.
                return true;
            }

            @Override
            public int getLimit() {
                return 3;
            }
        });
        List<TraceLog> logs = new ArrayList<>();
        for (int seq = 1; seq <= 5; seq++) {
            logs.add(new TraceLog(seq, "m" + seq, 7, 1L, "main", "1.0", 1000L + seq));
        }

        // Saving five rows against a limit of 3 drops the two earliest saved, m1 and m2.
        manager.saveLogs(logs);

        assertEquals(3, manager.getTraceCount());
        String json = manager.queryTraceJsonById(0, 10);
        // The names are searched with their quotes, so a name is not matched inside some longer
        // text.
        int third = json.indexOf("\"m3\"");
        int fifth = json.indexOf("\"m5\"");
        // third > 0 shows m3 is present, and fifth > third shows the rows come back in save order.
        assertTrue(json, third > 0 && fifth > third);
        assertEquals(-1, json.indexOf("\"m2\""));
    }
}
