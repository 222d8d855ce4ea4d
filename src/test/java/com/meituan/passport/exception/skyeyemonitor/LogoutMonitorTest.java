/*
 * Checks that an abnormal logout report, made through the monitor the factory returns for the
 * logout key, is logged with its event path and with its map serialised as JSON, code included.
 */
package com.meituan.passport.exception.skyeyemonitor;

import static org.junit.Assert.assertTrue;

import com.meituan.passport.exception.skyeyemonitor.module.LogoutMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LogoutMonitorTest {

    @Test
    public void abnormalLogoutIsReportedAsSmell() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", 401);
        LogoutMonitor monitor = (LogoutMonitor) SkyEyeMonitorFactory.getInstance().getMonitor(SkyEyeMonitorConstants.PASSPORT_LOGOUT);
        monitor.reportAbnormalLogout(map);
        // Robolectric captures android.util.Log output, and any one matching entry under the tag
        // is enough.
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sniffer")) {
            seen |= item.msg.contains("biz_passport/skyeye_passport_logout/passport_logout_abnormal") && item.msg.contains("\"code\":401");
        }
        assertTrue(seen);
    }
}
