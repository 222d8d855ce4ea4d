package com.sankuai.saas.extension.mrn.bridge;

import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The login page signs in by SMS: epassport.sendLoginSMSCode asks the server to send a code to the
 * phone, and epassport.loginBySMS signs in with the phone and the code typed; the app then holds
 * the token the server gave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class EPassportSmsLoginTest {

    @Test
    public void aCodeIsAskedForThePhoneAndTheSignInCarriesIt() throws Exception {
        try (LoginPage page = new LoginPage()) {
            page.answers.put("/bizapi/sendlogincode", LoginPage.OK);
            page.answers.put("/bizapi/mobilelogin", LoginPage.SIGNED_IN);
            page.epassport.sendLoginSMSCode("13800000000", page.promise());
            page.waitForResults(1);
            page.epassport.loginBySMS("13800000000", "246810", page.promise());
            page.waitForResults(2);

            assertEquals("13800000000", page.form("/bizapi/sendlogincode").get("mobile"));
            assertEquals("resolve null", page.results.get(0));
            assertEquals("13800000000", page.form("/bizapi/mobilelogin").get("mobile"));
            assertEquals("246810", page.form("/bizapi/mobilelogin").get("smsCode"));
            assertEquals("tk-1", BundlePlatform.getService(AccountService.class).getToken());
        }
    }
}
