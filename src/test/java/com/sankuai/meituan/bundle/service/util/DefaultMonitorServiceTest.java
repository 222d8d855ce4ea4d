/*
 * Checks that DefaultMonitorService keeps the app id from its first setUp call. An offline report
 * must then be logged under the MonitorService tag as a single line naming that app id, the
 * command with an offline_ prefix and the given code.
 */
package com.sankuai.meituan.bundle.service.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultMonitorServiceTest {

    @Test
    public void setUpThenOfflineReportReachesTheReporterUnderTheFirstAppId() {
        DefaultMonitorService.setUp(RuntimeEnvironment.getApplication(), 10);
        // This second setUp, with 99, must not replace the 10 kept from the first call.
        DefaultMonitorService.setUp(RuntimeEnvironment.getApplication(), 99);

        DefaultMonitorService.getInstance().reportOffline("bundle_unzip", 3);

        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MonitorService")) {
            sent.add(item.msg);
        }
        // The report bundle_unzip with code 3 becomes cmd=offline_bundle_unzip code=3, with
        // request, response and time logged as 0.
        assertEquals("[pv app=10 cmd=offline_bundle_unzip code=3 req=0 resp=0 time=0 ]", sent.toString());
    }
}
