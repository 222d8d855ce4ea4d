package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The device's fix reaches the listener that continuous locating registers after the fix was set:
 * once locating is allowed, the page's unreported locations hold it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LocationUpdatesTest {

    @Test
    public void continuousLocatingGetsTheFixLater() {
        AppHost.location("31.2304,121.4737");
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "去开启", "允许", "去开启"), 8);
        PageCalls page = new PageCalls(screens.get(screens.size() - 1).activity);
        Runnable settle = () -> host.afterCall(screens.get(screens.size() - 1).activity);
        page.call("location.startLocating({\"startTime\":\"00:00:00\",\"endTime\":\"23:59:59\",\"reportUrl\":\"/location/report\",\"batchReportUrl\":\"/location/batch\",\"gpsLocationDistance\":10,\"gpsLocationInterval\":5})", settle);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            page.call("location.getUnreportedLocations()", settle);
        } finally {
            System.setOut(out);
        }
        // the fix in the app's map coordinates, a few hundred metres off
        assertTrue(printed.toString(), printed.toString().matches("(?s).*\"latitude\":\"31\\.22.*\"longitude\":\"121\\.47.*"));
    }
}
