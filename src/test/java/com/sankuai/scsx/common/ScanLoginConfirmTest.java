package com.sankuai.scsx.common;

import android.app.Activity;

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
import static org.junit.Assert.assertTrue;

/**
 * Scan to log in by link, once the agreement is accepted: the link opens the login page, the page
 * signs in through the passport SDK, and the confirm page that follows sends the scan call, then the
 * confirm call, for the SDK's token, to the backend stand-in as the passport's account server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ScanLoginConfirmTest {

    private final SignInServer server;

    public ScanLoginConfirmTest() throws Exception {
        server = new SignInServer();
    }

    @After
    public void stop() {
        NVGlobal.debugTunnelAddress(null, 0);
        server.close();
    }

    @Test
    public void confirmLogsTheDesktopInWithTheLinksAuthType() {
        Activity confirm = signInThroughLink(server, "q-9", "confirm btn");
        assertTrue(confirm.isFinishing());
        assertEquals("confirmed by manager9, auth type 2", server.scanLogin("q-9"));
    }

    static String link(String code) {
        return "shuguopai://loginauth?uniqueId=" + code + "&uuid=pc-1&state=s1&authType=2";
    }

    /** The link on a device where nobody is signed in: the login page signs manager9 in, then {@code click} on the confirm page. */
    static Activity signInThroughLink(SignInServer server, String code, String click) {
        new AppHost(new File("screens-test")).run(null, Collections.singletonList("同意"), 8);
        NVGlobal.debugTunnelAddress(server.host(), server.port());
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(link(code), Collections.singletonList(click), 8);
        Activity login = screens.get(screens.size() - 1).activity;
        PageCalls page = new PageCalls(login);
        page.call("epassport.loginByAccount(\"manager9\",\"s3cret-9\")", () -> host.afterCall(login));
        page.call("user.saveShopUser(\"{\\\"accountInfo\\\":{\\\"accountName\\\":\\\"manager9\\\"}}\")", () -> host.afterCall(login));
        screens = host.goOn(8);
        Activity confirm = screens.get(screens.size() - 1).activity;
        assertEquals(EPassportScanConfirmLoginActivity.class, confirm.getClass());
        return confirm;
    }
}
