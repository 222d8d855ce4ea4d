/*
 * Checks the unused-file report from start to idle run. The storage is started through the
 * big-file test's helpers, then three 1 KiB files are aged 30, 14 and 2 days under the storage's
 * own root. A strategy controller is installed that enables the report, sets one limit to 1 and
 * the other to 500, and then the due idle tasks run. The test reads back which inside files were
 * reported, the single summary and its count, and a config fault naming the value 500. It also
 * checks that reporting left the stale files on disk.
 */
package com.meituan.android.cipstorage;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.meituan.android.cipstorage.CIPSBigFileReportTest.sized;
import static com.meituan.android.cipstorage.CIPSBigFileReportTest.startAndSettle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The unused-file report: files of the storage's own root unused for over a week, at most the
 * configured number per kind (the most recently used kept), with a summary of their count and
 * size; a configured limit over 100 is reported as a config fault and the default used instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CIPSUnusedReportTest {

    @Test
    public void filesUnusedForAWeekAreReportedUpToTheLimitAndAnOversizedLimitIsAFault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CIPSBigFileReportTest.Recorder reports = startAndSettle(app);
        // Starting alone yields no unused-file reports, so every report checked below comes from
        // the idle run after the controller is swapped in.
        assertTrue(reports.named("cips.zombie").isEmpty());

        File dir = new File(app.getFilesDir(), "cips/common/demo");
        File month = aged(new File(dir, "month.bin"), 30);
        File twoWeeks = aged(new File(dir, "two_weeks.bin"), 14);
        File recent = aged(new File(dir, "recent.bin"), 2);
        // The controller is a static shared field, so it is set only after the stale files exist
        // and before the idle run reads it.
        CIPSMetricsContext.strategyController = new ICIPSStrategyController.Default() {
            @Override
            public boolean isUnusedReportEnabled() {
                return true;
            }

            @Override
            public int getInsideNoAdjustedLimit() {
                return 1;
            }

            @Override
            public int getInsideAdjustedLimit() {
                return 500;
            }
        };
        // Runs the due tasks on this thread, so all reports are recorded before the assertions
        // read them.
        CIPSIdleTaskManager.getInstance().runDueTasks();

        Set<String> inside = new HashSet<>();
        for (Map<String, Object> report : reports.named("cips.zombie")) {
            // Boolean.TRUE.equals counts a missing or non-boolean flag as outside, so only reports
            // for the storage's own root are kept.
            if (Boolean.TRUE.equals(report.get("inside_cips"))) {
                inside.add((String) report.get("path"));
            }
        }
        // One per kind: of the two stale files the later used stays in the window.
        assertEquals(Collections.singleton(twoWeeks.getCanonicalPath()), inside);
        assertEquals(1, reports.named("cips.zombie-status").size());
        Map<String, Object> summary = reports.named("cips.zombie-status").get(0);
        // The summary's count covers every unused-file report, inside and outside alike, not just
        // the inside set.
        assertEquals(reports.named("cips.zombie").size(), summary.get("count"));
        boolean fault = false;
        for (Map<String, Object> report : reports.named("err_info")) {
            // The |= keeps the flag once any err_info matches; Integer.valueOf(500).equals does
            // not unbox, so a missing e_value is just no match.
            fault |= "InnerCIPSInsideAdjusted".equals(report.get("e_type")) && Integer.valueOf(500).equals(report.get("e_value"));
        }
        assertTrue(fault);
        // The stale file left out by the limit and the 2-day file both remain, so the report
        // deletes nothing.
        assertTrue(month.exists() && recent.exists());
    }

    /**
     * Writes 1024 bytes, then sets both modified and access time to daysAgo days back, so the file
     * reads as that old by either. For daysAgo 14 the time is now minus 1,209,600,000 ms.
     */
    private static File aged(File file, int daysAgo) throws Exception {
        sized(file, 1024);
        FileTime time = FileTime.fromMillis(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo));
        Files.setLastModifiedTime(file.toPath(), time);
        Files.setAttribute(file.toPath(), "lastAccessTime", time);
        return file;
    }
}
