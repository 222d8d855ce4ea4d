package com.dianping.base.push.pushservice.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * No file subclasses the push monitor; a minimal subclass reports a call under the app id it was
 * built with, through the monitor reporter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushBaseMonitorServiceTest {

    @Test
    public void aPvIsReportedUnderItsAppId() {
        PushBaseMonitorService monitor = new PushBaseMonitorService(RuntimeEnvironment.getApplication(), 12, "push") {
            @Override
            public void reportMonitor(long timestamp, String lastSerial, int appid, int offline, int alllinks,
                    int available, int calltime, int bugreport, String macaddress, String _networkinfo) {
            }
        };
        monitor.pv(0, "push.connect", 0, 0, 200, 10, 20, 30);
        assertEquals("pv app=12 cmd=push.connect code=200 req=10 resp=20 time=30",
                ShadowLog.getLogsForTag("MonitorService").get(0).msg);
    }
}
