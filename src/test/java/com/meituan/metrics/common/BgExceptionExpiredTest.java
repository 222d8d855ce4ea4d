/*
 * Checks that the background-exception monitor stays silent when the previous process went to the
 * background longer ago than the threshold. It adds a low-memory exit record for the previous
 * process, starts metrics through BgExceptionTest.startMetricsAfter with a background time 31
 * minutes back, and then polls the Babel log. Apart from the description and importance fields,
 * the exit record matches the one that BgExceptionTest reports, so the background time is the main
 * difference between the two cases.
 */
package com.meituan.metrics.common;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.sankuai.common.utils.ProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A previous process that went to the background longer ago than the config's threshold (in
 * minutes) is not reported, however it ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgExceptionExpiredTest {

    @Test
    public void aBackgroundStayLongerThanTheThresholdIsNotReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The record carries LAST_PID and this process's name, the pid that startMetricsAfter
        // writes into the state file as the previous one, so the record would be matched if the
        // time allowed it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setPid(BgExceptionTest.LAST_PID)
                        .setProcessName(ProcessUtils.getCurrentProcessName(app))
                        .setReason(ApplicationExitInfo.REASON_LOW_MEMORY)
                        .setTimestamp(System.currentTimeMillis())
                        .build());

        // 31 minutes ago, the threshold being 30
        BgExceptionTest.startMetricsAfter(app, System.currentTimeMillis() - 31 * 60_000L);

        // awaitReport returns "no report" only after polling for its full five seconds, so this
        // passing case always takes that long.
        assertEquals("no report", BgExceptionTest.awaitReport());
    }
}
