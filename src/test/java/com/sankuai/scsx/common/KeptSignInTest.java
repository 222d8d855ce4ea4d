package com.sankuai.scsx.common;

import com.dianping.nvnetwork.NVGlobal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A kept device signed in by an earlier run: the backend of a later run knows the token it issued
 * then, so the scan-to-log-in confirm that the link opens at once succeeds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class KeptSignInTest {

    private final File kept = new File("app-data-backend-" + System.nanoTime() + ".json");

    @After
    public void stop() {
        NVGlobal.debugTunnelAddress(null, 0);
        kept.delete();
    }

    @Test
    public void aLaterRunConfirmsWithTheTokenOfAnEarlierOne() throws Exception {
        try (SignInServer earlier = new SignInServer()) {
            earlier.keep(kept);
            ScanLoginConfirmTest.signInThroughLink(earlier, "q-1", "cancel btn");
        }
        try (SignInServer later = new SignInServer()) {
            later.keep(kept);
            NVGlobal.debugTunnelAddress(later.host(), later.port());
            new AppHost(new File("screens-test")).run(ScanLoginConfirmTest.link("q-2"), Collections.singletonList("confirm btn"), 8);
            assertEquals("confirmed by manager9, auth type 2", later.scanLogin("q-2"));
        }
    }
}
