package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A page asks for background location: continuous location first, then background location, each in the system's prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class BackgroundLocationPermissionTest {

    @Test
    public void itIsHeldOnceBothPromptsAreAllowed() {
        String out = new PromptedCalls(null, "允许", "允许").printed("device.requestBackgroundLocationPermission()");

        assertTrue(out, out.contains("== permission prompt (system): android.permission.ACCESS_BACKGROUND_LOCATION"));
        assertTrue(out, out.contains("resolve: true"));
    }
}
