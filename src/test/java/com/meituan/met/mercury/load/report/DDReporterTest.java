/*
 * Installs a storage environment whose reporter keeps only lru-clean values, recorded as size,
 * extra map and details. It reports three LRU-deleted resources and polls until two records
 * arrive. A second test sets the visit share to zero, reports a visit and then a download through
 * reportBabel, and polls Robolectric's log for the Babel tag until the download shows. Both waits
 * allow up to ten seconds because the reports arrive on other threads.
 */
package com.meituan.met.mercury.load.report;

import android.app.Application;

import com.meituan.android.cipstorage.CIPSMEnvironment;
import com.meituan.android.cipstorage.CIPSStrategy;
import com.meituan.android.cipstorage.ICIPReporter;
import com.meituan.met.mercury.load.core.DDLoadHornConfig;
import com.meituan.met.mercury.load.core.DDResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The loader's LRU deletes go to the storage strategy's clean records, the preloaded ones (delete
 * state 2) apart from the rest; its sampled events are dropped past their share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DDReporterTest {

    @Test
    public void lruDeletesAreRecordedAsTwoCleansPreloadedApart() throws Exception {
        // Synchronized because the reporter may be called off the test thread while the loop below
        // reads the size.
        final List<String> cleans = Collections.synchronizedList(new ArrayList<String>());
        ICIPReporter reporter = new ICIPReporter() {
            @Override
            public void reportValue(String category, String channel, double size, Map<String, Object> attributes,
                                    boolean adjustVolume, String reportChannel, String details) {
                if ("cipsm.lruclean".equals(category)) {
                    cleans.add((long) size + " " + attributes.get("extra") + " " + details);
                }
            }

            @Override
            public void reportCount(String category, String channel, long size, Map<String, Object> attributes, boolean adjustVolume) {
            }

            @Override
            public void reportWithWindow(String category, String channel, long window, Map<String, Object> attributes,
                                         boolean success, String size, String zombie) {
            }

            @Override
            public void reportRecord(String category, String channel, long size, Map<String, Object> attributes) {
            }
        };
        // Builds the environment with this reporter and metrics turned on, then enables the
        // strategy, before anything is reported.
        new CIPSMEnvironment.Builder().setReporter(reporter).setMetricsEnabled(true).build().init(RuntimeEnvironment.getApplication());
        CIPSStrategy.enable();

        // Sizes are real file lengths: a and b have delete state 2 with 100 and 300 bytes, and c
        // has state 1 with 50 bytes.
        DDReporter.reportLruDeleteCIP("ddd", 0, Arrays.asList(deleted("a", 2, 100), deleted("b", 2, 300), deleted("c", 1, 50)));

        // Polls every 20 ms for up to ten seconds; if two records never come, the size check below
        // fails instead of the test hanging.
        for (long deadline = System.currentTimeMillis() + 10_000; cleans.size() < 2 && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
        }
        // Sorting fixes the order because the records may arrive either way. "400 ..." sorts
        // before "50 ..." since strings compare character by character and '4' is less than '5'.
        Collections.sort(cleans);
        assertEquals(2, cleans.size());
        // The preloaded group sums a and b to 100 + 300 = 400 under lru_strategy 4, and the
        // quoted-c check keeps c out of its details.
        assertTrue(cleans.get(0), cleans.get(0).startsWith("400 {lru_strategy=4} ") && cleans.get(0).contains("b") && !cleans.get(0).contains("\"c"));
        // The remaining group holds only c, 50 bytes, under lru_strategy 5.
        assertTrue(cleans.get(1), cleans.get(1).startsWith("50 {lru_strategy=5} ") && cleans.get(1).contains("c"));
    }

    @Test
    public void aVisitPastItsShareIsDroppedWhileOtherEventsReachBabel() throws Exception {
        // A share of 0 puts every visit event outside its sample. This static stays set for any
        // later test in the same run.
        DDLoadHornConfig.visitReportPercent = 0;
        Map<String, String> info = new HashMap<>();
        info.put("path", "/x");
        DDReporter.getInstance().reportBabel("ddd", "bundle", "1.0", DDReporter.EVENT_BUNDLE_VISIT, 1f, info);
        // The download is reported after the visit, so waiting for it gives the earlier visit the
        // chance to appear in the log had it not been dropped.
        DDReporter.getInstance().reportBabel("ddd", "bundle", "1.0", DDReporter.EVENT_BUNDLE_DOWNLOAD, 2f, info);

        String logged = "";
        // ShadowLog keeps log lines, so the Babel tag's entries are read as one string and polled
        // until the download appears.
        for (long deadline = System.currentTimeMillis() + 10_000; !logged.contains(DDReporter.EVENT_BUNDLE_DOWNLOAD) && System.currentTimeMillis() < deadline; ) {
            Thread.sleep(20);
            logged = ShadowLog.getLogsForTag("Babel").toString();
        }
        assertTrue(logged, logged.contains(DDReporter.EVENT_BUNDLE_DOWNLOAD) && logged.contains("business=ddd") && logged.contains("path=/x"));
        // The visit must be missing even though its business and info match the download's.
        assertTrue(logged, !logged.contains(DDReporter.EVENT_BUNDLE_VISIT));
    }

    /**
     * Writes size zero bytes to a cache file named after the resource, so each reported size can
     * come from the file on disk. Only the name, delete state and size vary between resources.
     */
    private static DDResource deleted(String name, int deleteState, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return new DDResource.Builder().business("ddd").name(name).version("1").localPath(file.getPath())
                .deleteState(deleteState).build();
    }
}
