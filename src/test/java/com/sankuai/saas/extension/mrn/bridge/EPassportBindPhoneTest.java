/*
 * Calls both epassport steps against the login page helper's local server, which answers both
 * paths with the empty success body, waiting for each promise to settle before the next call. It
 * then reads the form recorded for each path and checks its fields and the value the bind step
 * resolved with.
 */
package com.sankuai.saas.extension.mrn.bridge;

import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The page binds a new phone to the signed-in account: epassport.sendNewPhoneSMSCode asks a code
 * for the phone, and epassport.bindMobile submits the phone with the code typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class EPassportBindPhoneTest {

    @Test
    public void theNewPhoneGetsACodeAndIsSubmittedWithIt() throws Exception {
        try (LoginPage page = new LoginPage()) {
            page.answers.put("/gw/modifyPhone/newPhone/sendSmsCode", LoginPage.OK);
            page.answers.put("/gw/modifyPhone/submit", LoginPage.OK);
            page.epassport.sendNewPhoneSMSCode("13900000000", page.promise());
            page.waitForResults(1);
            page.epassport.bindMobile("13900000000", "246810", page.promise());
            page.waitForResults(2);

            assertEquals("13900000000", page.form("/gw/modifyPhone/newPhone/sendSmsCode").get("phone"));
            Map<String, String> bind = page.form("/gw/modifyPhone/submit");
            assertEquals("13900000000", bind.get("phone"));
            assertEquals("246810", bind.get("smsCode"));
            // The test never passes forcebind, so the "0" in the form is set by the module itself.
            assertEquals("0", bind.get("forcebind"));
            // The server's answer has empty data, so the phone in errorMessage comes from the
            // call's own argument.
            assertEquals("resolve {\"errorCode\":0,\"errorMessage\":\"13900000000\"}", page.results.get(1));
        }
    }
}
