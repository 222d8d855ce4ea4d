/*
 * Checks ExitInfoManager's report of the system's exit records, which the tests put into
 * Robolectric's shadow ActivityManager, by collecting the "mobile.exit.info" messages logged under
 * the "MetricsReport" tag. The first test goes through the whole metrics init task. The second
 * calls uploadExitInfo directly, twice, on the singleton manager. It relies on the first call
 * having stored this process's pid, so that the second call looks only at the record for that pid.
 */
package com.meituan.metrics.exitinfo;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When the app starts metrics, the system's record of how the previous process ended is reported
 * (the "mobile.exit.info" event).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExitInfoTest {

    /**
     * Set again in setUp before each test, so each test gets the current application and its own
     * shadow.
     */
    private Application app;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow of the system service, into which addExit puts the exit records that the
        // manager reads back.
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void theLastProcessExitIsReportedWhenTheAppStartsMetrics() {
        // Pid 4321 under this process's own name is the previous main process as the first check
        // sees it.
        addExit(4321, ProcessUtils.getCurrentProcessName(app), ApplicationExitInfo.REASON_LOW_MEMORY, "lmk kill");
        SaContext.init(new SaConfig().setContext(app));
        // Cleared before the start so that only reports logged by this init are counted.
        ShadowLog.clear();

        new MetricsInitTask("METRICS_INIT_TASK").execute(app);

        List<String> reports = exitReports();
        assertEquals(reports.toString(), 1, reports.size());
        // The reason appears as a name, low_memory, not as the integer constant that was recorded.
        assertTrue(reports.get(0), reports.get(0).contains("\"reason\":\"low_memory\""));
        assertTrue(reports.get(0), reports.get(0).contains("lmk kill"));
    }

    /**
     * Another process's record is not this app's exit; and after the first check only the pid
     * stored then is asked about, so an older record is not reported again.
     */
    @Test
    public void onlyTheMainProcessRecordOfThePreviousPidIsReported() {
        String process = ProcessUtils.getCurrentProcessName(app);
        // The ":push" suffix marks another process of the app, and its crash must not count as
        // this app's exit.
        addExit(4000, process + ":push", ApplicationExitInfo.REASON_CRASH, "push crash");
        ShadowLog.clear();
        ExitInfoManager.getInstance().uploadExitInfo(app);
        assertTrue(exitReports().isEmpty());

        addExit(4001, process, ApplicationExitInfo.REASON_CRASH, "older crash");
        // Pid 4001 is an older record; only the record for this test process's own pid, stored by
        // the first upload, is expected back.
        addExit(android.os.Process.myPid(), process, ApplicationExitInfo.REASON_CRASH, "last crash");
        ShadowLog.clear();
        ExitInfoManager.getInstance().uploadExitInfo(app);
        List<String> reports = exitReports();
        assertEquals(reports.toString(), 1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("last crash"));
    }

    /**
     * Every record gets foreground importance and the current time, so the cases differ only in
     * pid, process name, reason and description.
     */
    private void addExit(int pid, String processName, int reason, String description) {
        activityManager.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setPid(pid)
                .setProcessName(processName)
                .setReason(reason)
                .setDescription(description)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .setTimestamp(System.currentTimeMillis())
                .build());
    }

    /**
     * Collects the messages in log order, filtered by their event-name prefix, so that other
     * messages under the same tag are skipped.
     */
    private static List<String> exitReports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetricsReport")) {
            if (item.msg.startsWith("mobile.exit.info")) {
                reports.add(item.msg);
            }
        }
        return reports;
    }
}
