/*
 * Answers the three find-password paths, then calls the steps in order, waiting for each promise
 * before the next. The extras for the later steps are built as the page would hand back earlier
 * results: the account alone after the masked phone, then the account and the SMS code after the
 * check. The form recorded for each path is then checked for the login, code and password fields.
 */
package com.sankuai.saas.extension.mrn.bridge;

import com.facebook.react.bridge.Arguments;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The login page finds a password: the account's masked phone, the SMS code checked for the
 * account, then the new password, sent with the account and code that the earlier steps resolved
 * with and the page hands back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class EPassportFindPasswordTest {

    @Test
    public void theNewPasswordGoesWithTheAccountAndCodeOfTheEarlierSteps() throws Exception {
        try (LoginPage page = new LoginPage()) {
            page.answers.put("/gw/account/merchantfindPassword/maskMobile", "{\"status\":0,\"data\":{\"maskMobile\":\"139****0000\"}}");
            page.answers.put("/gw/account/merchantfindPassword/verifySmsCode", LoginPage.OK);
            page.answers.put("/gw/account/merchantfindPassword", LoginPage.OK);
            // The first step gets an empty extras map, since nothing has been resolved yet.
            page.epassport.getAccountMaskMobile("manager9", Arguments.createMap(), page.promise());
            page.waitForResults(1);
            // The masked phone from the server's data comes back under extras as mask_mobile, next
            // to the account asked about.
            assertEquals("resolve {\"errorCode\":0,\"extras\":{\"account\":\"manager9\",\"mask_mobile\":\"139****0000\"}}", page.results.get(0));

            page.epassport.verifyFindPasswordSMS("manager9", "246810", LoginPage.extras("account", "manager9"), page.promise());
            page.waitForResults(2);
            Map<String, String> check = page.form("/gw/account/merchantfindPassword/verifySmsCode");
            assertEquals("manager9", check.get("login"));
            assertEquals("246810", check.get("smsCode"));

            page.epassport.findPassword("manager9", "n3w-pass", LoginPage.extras("account", "manager9", "sms_code", "246810"), page.promise());
            page.waitForResults(3);
            Map<String, String> reset = page.form("/gw/account/merchantfindPassword");
            assertEquals("manager9", reset.get("login"));
            assertEquals("246810", reset.get("smsCode"));
            assertEquals("n3w-pass", reset.get("password"));
            // Only the leading text up to errorCode 0 is compared; whatever follows in the
            // resolved value is not checked.
            assertEquals("resolve {\"errorCode\":0", page.results.get(2).substring(0, "resolve {\"errorCode\":0".length()));
        }
    }
}
