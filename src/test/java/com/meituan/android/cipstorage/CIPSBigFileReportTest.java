/*
 * Starts the storage as the log bundle's metrics init does, with a Recorder capturing every
 * report, and waits for the start's idle pass to finish. That pass must send no "cips.bigfile"
 * report. The test then writes five files of known sizes, installs a strategy that turns the
 * report on with two configs for the same directory, and runs the due idle tasks. It finally
 * splits the reports into per-file entries and the one whole-directory total, the report whose
 * window is -1.
 */
package com.meituan.android.cipstorage;

import android.app.Application;
import android.os.Looper;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The idle pass runs the big-file report where the strategy turns it on: per configured directory,
 * the largest files above the threshold (at most its top count, excluded paths left out), or, at
 * depth -1, the directory's total less its excluded paths. With the app's own strategy (no config
 * turns the report on) the start's idle pass reports nothing of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPSBigFileReportTest {

    @Test
    public void theIdlePassReportsTheLargestFilesOfEachConfiguredDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Recorder reports = startAndSettle(app);
        // With the app's own strategy, the start's idle pass sends nothing under this category.
        assertTrue(reports.named("cips.bigfile").isEmpty());

        File dir = new File(app.getCacheDir(), "big");
        sized(new File(dir, "a.bin"), 500);
        sized(new File(dir, "b.bin"), 2000);
        File c = sized(new File(dir, "c.bin"), 3000);
        File d = sized(new File(dir, "sub/d.bin"), 4000);
        // This 9000-byte file lies under "skip", which both configs exclude, so it never appears
        // in a report.
        sized(new File(dir, "skip/e.bin"), 9000);
        final Set<ICIPSStrategyController.BigFileReportConfig> configs = new HashSet<>();
        // With threshold 1000 and top count 2, a (500) falls below the threshold and b (2000)
        // loses to d (4000) and c (3000).
        configs.add(new ICIPSStrategyController.BigFileReportConfig(dir.getPath(), 1000, 2, 0, new String[]{"skip"}));
        // The -1 in this config comes back as the report's window, and its size is the directory's
        // total less "skip".
        configs.add(new ICIPSStrategyController.BigFileReportConfig(dir.getPath(), 0, 1, -1, new String[]{"skip"}));
        CIPSMetricsContext.strategyController = new ICIPSStrategyController.Default() {
            @Override
            public boolean isBigFileReportEnabled() {
                return true;
            }

            @Override
            public Set<BigFileReportConfig> getBigFileReportConfigs() {
                return configs;
            }
        };
        CIPSIdleTaskManager.getInstance().runDueTasks();

        Set<String> top = new HashSet<>();
        long total = -1;
        for (Map<String, Object> report : reports.named("cips.bigfile")) {
            // The total report is told apart by window -1, and every other report is one file's
            // path and size.
            if ((Integer) report.get("window") == -1) {
                total = (Long) report.get("size");
            } else {
                top.add(report.get("path") + "=" + report.get("size"));
            }
        }
        // Paths are compared in canonical form, as the report carries them.
        assertEquals(new HashSet<>(Arrays.asList(c.getCanonicalPath() + "=3000", d.getCanonicalPath() + "=4000")), top);
        // The total adds everything outside "skip": 500 + 2000 + 3000 + 4000 = 9500.
        assertEquals(500 + 2000 + 3000 + 4000, total);
    }

    /**
     * Creates the parent directories when they are missing and writes the given number of zero
     * bytes.
     */
    static File sized(File file, int bytes) throws Exception {
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    /**
     * Starts the storage as the log bundle's metrics init task does, with {@code reports} as the
     * host's reporter, and waits for the start's idle pass to have run.
     */
    static Recorder startAndSettle(Application app) throws Exception {
        // The reporter is installed before the init runs, so reports from the start's own idle
        // pass are captured too.
        Recorder reports = new Recorder();
        CIPSMetricsContext.reporter = reports;
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
        shadowOf(Looper.getMainLooper()).idle();
        CIPStorageCenter store = CIPStorageCenter.instance(app, "mtplatform_cipsMetrics");
        // Polls until the idle pass has stored its cache-clean time, for at most 10 seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (store.getLong("idle_task_last_clean.cache", 0) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The extra 200 ms lets reports the pass sends after that key appears be recorded as well.
        Thread.sleep(200);
        return reports;
    }

    /**
     * Keeps each report's category and attributes, and drops the separate size argument.
     */
    static final class Recorder extends CIPSReporter {
        /**
         * The list is synchronized and named iterates it under its lock, because reports can
         * arrive while a test is reading.
         */
        private final List<Object[]> records = Collections.synchronizedList(new ArrayList<Object[]>());

        @Override
        public void reportRecord(String category, String channel, long size, Map<String, Object> attributes) {
            records.add(new Object[]{category, attributes});
        }

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> named(String category) {
            List<Map<String, Object>> result = new ArrayList<>();
            synchronized (records) {
                for (Object[] record : records) {
                    if (category.equals(record[0])) {
                        result.add((Map<String, Object>) record[1]);
                    }
                }
            }
            return result;
        }
    }
}
