package com.meituan.metrics.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.meituan.android.common.horn2.HornConfigs;
import com.sankuai.common.utils.JsonStorage;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.inittask.MetricsInitTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the remote config enables it, the app's metrics start check how the previous process ended:
 * a process the system killed while it was in the background is reported with its exit reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgExceptionTest {

    static final int LAST_PID = 4321;

    @Test
    public void aBackgroundKillOfThePreviousProcessIsReportedWhenTheAppStartsMetrics() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setPid(LAST_PID)
                        .setProcessName(ProcessUtils.getCurrentProcessName(app))
                        .setReason(ApplicationExitInfo.REASON_LOW_MEMORY)
                        .setDescription("lmk kill")
                        .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
                        .setTimestamp(System.currentTimeMillis())
                        .build());

        // the previous process went to the background a minute ago
        startMetricsAfter(app, System.currentTimeMillis() - 60_000);

        String report = awaitReport();
        assertTrue(report, report.contains("reason=" + (double) ApplicationExitInfo.REASON_LOW_MEMORY));
        assertTrue(report, report.contains("bg_excep_count=1.0"));
        assertTrue(report, report.contains("exp_type=FOOM"));
        assertTrue(report, report.contains("description=lmk kill"));
    }

    /**
     * Starts the app's metrics, with the monitor enabled by its remote config (30 minutes'
     * threshold), after a previous process (LAST_PID) that went to the background at the given time.
     */
    static void startMetricsAfter(Application app, long lastBgTime) throws Exception {
        HornConfigs.put("metrics_bg_exception", "{\"enable\":true,\"sample\":100,\"threshold\":30}");
        String stateFile = app.getFilesDir().getAbsolutePath() + "/tombstone/"
                + ProcessUtils.getCurrentProcessName() + ".stat";
        JsonStorage.put(app, stateFile, new JSONObject()
                .put("last_pid", LAST_PID).put("last_in_bg", 1).put("bg_to_fg_count", 1)
                .put("last_bg_time", lastBgTime).put("bg_excep_count", 0)
                .toString());
        SaContext.init(new SaConfig().setContext(app));
        new MetricsInitTask("METRICS_INIT_TASK").execute(app);
    }

    /** The report the background-exception reporter hands the metrics channel, within five seconds. */
    static String awaitReport() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
                if (item.msg.contains("tag=backgroud_termination_exception")) {
                    return item.msg;
                }
            }
            Thread.sleep(100);
        }
        return "no report";
    }
}
