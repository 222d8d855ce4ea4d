package com.dianping.toscollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.ContextSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A reported signal is queued and drained on the report executor, where its path flags send it to
 * each channel; in a debuggable app the debug path hands its JSON to the process listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TosCollectionReportTest {

    @Test
    public void debugPathHandsSignalToListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ApplicationSingleton.setApplication(app);
        ContextSingleton.setContext(app);
        final String[] body = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        TosCollectionReport report = TosCollectionReport.getInstance();
        report.setProcessListener(new TosSignalProcessListener() {
            @Override
            public void onSignalProcessed(String signalBody) {
                body[0] = signalBody;
                latch.countDown();
            }
        });
        // Babel and Sniffer paths run too (their senders only log here)
        int flags = TosPathOption.Path_Perf_Babel.getValue() | TosPathOption.Path_Perf_Sniffer.getValue()
                | TosPathOption.Path_Raptor_Custom.getValue();
        report.reportBusinessDetail(TosSignalState.Error.getValue(), new TosSignalContent("", Collections.singletonList(2f), "slow"),
                "order", "ch", Collections.<String, Object>singletonMap("realtime", "1"), flags);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        JSONObject json = new JSONObject(body[0]);
        assertEquals("Error", json.getString("level"));
        assertEquals("order_default_key", json.getJSONObject("content").getString("key"));
        String paths = json.getJSONArray("paths").toString();
        // an error signal outside Picasso also goes to Logan; a debuggable app adds the debug path
        assertTrue(paths, paths.contains("Perf_Babel") && paths.contains("Perf_Sniffer") && paths.contains("Logan") && paths.contains("Debug"));
        report.clearProcessListener();
    }
}
