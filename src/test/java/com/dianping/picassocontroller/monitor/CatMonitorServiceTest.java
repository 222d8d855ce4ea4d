/*
 * Checks that CatMonitorService.getInstance returns one shared instance for the app. It also
 * checks that sendPv writes a log line naming app id 1 and the page command, found by scanning
 * Robolectric's captured log.
 */
package com.dianping.picassocontroller.monitor;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Picasso's pv reporter: one instance for the app, reporting under the monitor app id that
 * Picasso's environment id maps to (0 -> 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatMonitorServiceTest {

    @Test
    public void reportsPvUnderTheMappedAppId() {
        Application app = RuntimeEnvironment.getApplication();
        CatMonitorService service = CatMonitorService.getInstance(app);
        // assertSame checks identity: a second call must return the very same object, not just an
        // equal one.
        assertSame(service, CatMonitorService.getInstance(app));
        service.sendPv("picasso://page", 2, 30);
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog holds every line logged during the test, so the loop ORs a match over all
            // of them instead of checking only the last.
            reported |= item.msg.startsWith("pv app=1 cmd=picasso://page");
        }
        assertTrue(reported);
    }
}
