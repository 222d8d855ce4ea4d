package com.sankuai.saas.extension.mrn.bridge;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login page signs in with an account and password (epassport.loginByAccount): a refusal
 * reaches the page with the server's message; a sign-in resolves with the token the server gave,
 * which the app then holds as the signed-in user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class EPassportAccountLoginTest {

    @Test
    public void aRefusalGivesTheServersMessageAndASignInLeavesTheAppWithItsToken() throws Exception {
        try (LoginPage page = new LoginPage()) {
            AccountService account = BundlePlatform.getService(AccountService.class);
            page.answers.put("/bizapi/loginv5", "{\"status\":1001,\"message\":\"账号或密码错误\"}");
            page.epassport.loginByAccount("manager9", "", page.promise());
            page.waitForResults(1);
            assertEquals("reject -1 账号或密码错误", page.results.get(0));
            assertEquals("", account.getToken());

            page.answers.put("/bizapi/loginv5", LoginPage.SIGNED_IN);
            page.epassport.loginByAccount("manager9", "s3cret-9", page.promise());
            page.waitForResults(2);
            assertEquals("manager9", page.form("/bizapi/loginv5").get("login"));
            assertEquals("s3cret-9", page.form("/bizapi/loginv5").get("password"));
            assertTrue(page.results.get(1), page.results.get(1).startsWith("resolve {\"accessToken\":{\"accessToken\":\"tk-1\""));
            assertEquals("tk-1", account.getToken());
        }
    }
}
