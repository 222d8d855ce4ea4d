package com.sankuai.scsx.common;

import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.biz.account.trantor.ui.SsoDxLoginActivity;
import com.sankuai.saas.foundation.storage.CacheConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sign-in handed over by link, once the agreement is accepted: the link's user is signed in, its
 * other values are cached, and the app relaunches to the home page of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SsoLinkTest {

    @Test
    public void ssoLinkSignsItsUserInAndRelaunchesHome() throws Exception {
        new AppHost(new File("screens-test")).run(null, Arrays.asList("同意", "忽略"), 8);
        String user = "{\"token\":\"sso-7\",\"accountInfo\":{\"accountId\":7007,\"accountName\":\"dx_zhang\",\"accountSource\":1}}";
        List<AppHost.Screen> screens = new AppHost(new File("screens-test"))
                .run("shuguopai://ssodxlogin?from=dx&userInfo=" + URLEncoder.encode(user, "UTF-8"), Collections.emptyList(), 8);

        assertEquals(SsoDxLoginActivity.class, screens.get(0).activity.getClass());
        TrantorAccountService accounts = BundlePlatform.getService(TrantorAccountService.class);
        assertEquals("dx_zhang", accounts.getUserName());
        assertTrue(accounts.isSsoLogin());
        String ssoInfo = BundlePlatform.getService(CacheConfigService.class).getString(SsoDxLoginActivity.CACHE_KEY_SSO_INFO, "");
        assertTrue(ssoInfo, ssoInfo.contains("\"from\":\"dx\""));
        List<String> home = screens.get(screens.size() - 1).texts;
        assertTrue(home.toString(), home.contains("rn_supermarket_shuguopai-home-mrn"));
    }
}
