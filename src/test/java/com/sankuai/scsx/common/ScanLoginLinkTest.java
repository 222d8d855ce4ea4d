/*
 * Each run uses a new AppHost, but the data dir (ShadowDeviceFilesDir) is the same throughout the
 * test, so the agreement accepted in the first run and the user saved later carry over to the
 * link's runs. Once signed in, the link's run must show LoginAuthActivity first, already
 * finishing, then the confirm page.
 */
package com.sankuai.scsx.common;

import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanConfirmLoginActivity;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.account.trantor.ui.LoginAuthActivity;
import com.sankuai.saas.foundation.account.User;
import com.sankuai.saas.framework.BundlePlatform;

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
 * The scan-to-log-in link, once the agreement is accepted: with nobody signed in it opens the login
 * page; once a user is signed in, it opens the scan-confirm page with the link's values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class ScanLoginLinkTest {

    private static final String LINK = "shuguopai://loginauth?uniqueId=u-42&uuid=dev-7&state=s1&authType=1";

    @Test
    public void scanLinkAsksForSignInThenConfirms() {
        // This run only gets past the agreement; the link's runs pass no clicks.
        new AppHost(new File("screens-test")).run(null, Collections.singletonList("同意"), 8);
        List<AppHost.Screen> screens = new AppHost(new File("screens-test")).run(LINK, Collections.emptyList(), 8);
        // Nobody is signed in yet, so the last screen must be the login page, checked by one of
        // its texts.
        List<String> last = screens.get(screens.size() - 1).texts;
        assertTrue(last.toString(), last.contains("rn_supermarket_shuguopaiAccount"));

        User user = new User();
        user.token = "t-1";
        user.accountInfo = new User.AccountInfo();
        user.accountInfo.accountName = "store01";
        // Signs store01 in directly through the account service, with no login page.
        BundlePlatform.getService(TrantorAccountService.class).saveUserData(user);
        screens = new AppHost(new File("screens-test")).run(LINK, Collections.emptyList(), 8);
        assertEquals(LoginAuthActivity.class, screens.get(0).activity.getClass());
        assertTrue(screens.get(0).activity.isFinishing());
        AppHost.Screen confirm = screens.get(1);
        assertEquals(EPassportScanConfirmLoginActivity.class, confirm.activity.getClass());
        // The link's uniqueId, u-42, reaches the confirm page as its unique_id extra.
        assertEquals("u-42", confirm.activity.getIntent().getStringExtra("unique_id"));
    }
}
