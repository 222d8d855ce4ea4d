/*
 * Invokes getNetworkStatus through MSIModule with PromptedCalls, which answers the system prompt
 * with 允许, and checks in the printed output that the location prompt comes before callback 1's
 * code-200 answer.
 */
package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** An MSI API that needs location asks for it through the guard (the system's prompt), then answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MsiPermissionGuardTest {

    @Test
    public void theNetworkStatusAnswersOnceLocationIsAllowed() {
        String out = new PromptedCalls(null, "允许")
                .printed("MSIModule.invoke(\"{\\\"name\\\":\\\"getNetworkStatus\\\",\\\"scope\\\":\\\"default\\\",\\\"args\\\":{}}\")");

        int prompt = out.indexOf("== permission prompt (system): android.permission.ACCESS_COARSE_LOCATION");
        int answer = out.indexOf("callback 1: \"{\\\"name\\\":\\\"getNetworkStatus\\\",\\\"scope\\\":\\\"default\\\",\\\"code\\\":200");
        // indexOf gives -1 when a line is absent, so both must be printed, the answer after the
        // prompt; the whole output is the failure message.
        assertTrue(out, prompt >= 0 && answer > prompt);
    }
}
