package com.sankuai.scsx.common;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanConfirmLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A code refused on its confirm page (cancel) is done: scanned again, the backend stand-in refuses
 * it (12001), and the confirm page shows the server's message and stays open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ScanLoginRefusedTest {

    private final SignInServer server;

    public ScanLoginRefusedTest() throws Exception {
        server = new SignInServer();
    }

    @After
    public void stop() {
        NVGlobal.debugTunnelAddress(null, 0);
        server.close();
    }

    @Test
    public void aRefusedCodeIsRefusedWhenScannedAgainAndThePageStays() {
        assertTrue(ScanLoginConfirmTest.signInThroughLink(server, "r-1", "cancel btn").isFinishing());
        assertEquals("refused, auth type 2", server.scanLogin("r-1"));

        // signed in now, the link opens the confirm page at once
        List<AppHost.Screen> screens = new AppHost(new File("screens-test")).run(ScanLoginConfirmTest.link("r-1"), Collections.singletonList("confirm btn"), 8);
        AppHost.Screen again = screens.get(screens.size() - 1);
        assertEquals(EPassportScanConfirmLoginActivity.class, again.activity.getClass());
        assertFalse(again.activity.isFinishing());
        assertTrue(again.texts.toString(), again.texts.contains("二维码已失效，请刷新后重新扫描"));
        assertEquals("refused, auth type 2", server.scanLogin("r-1"));
    }
}
