package com.dianping.monitor.mrn;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * No file subclasses the MRN monitor; a minimal subclass reports from the MRN container (type 2)
 * a call under the service id it was built with, through the monitor reporter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MRNBaseMonitorServiceTest {

    @Test
    public void aPvIsReportedUnderItsServiceFromTheMrnContainer() {
        MRNBaseMonitorService monitor = new MRNBaseMonitorService(RuntimeEnvironment.getApplication(), 7, "mrn") {
        };
        monitor.pv3(0, "mrn.page", 0, 0, 500, 1, 2, 3, "10.0.0.1");
        assertEquals(2, monitor.containerType());
        assertEquals("pv app=7 cmd=mrn.page code=500 req=1 resp=2 time=3",
                ShadowLog.getLogsForTag("MonitorService").get(0).msg);
    }
}
