/*
 * Makes the same phone call twice through one PromptedCalls whose prompt answers are 拒绝 then 允许,
 * and checks each call's printed output: the refused run shows the CALL_PHONE system prompt and
 * starts no tel: intent, while the allowed run starts it.
 */
package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A page's phone call asks for the permission in the system's prompt; refused, no call goes out; allowed, it does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PhoneCallPermissionTest {

    @Test
    public void theCallGoesOutOnlyOnceTheUserAllowsIt() {
        PromptedCalls calls = new PromptedCalls(null, "拒绝", "允许");
        String call = "phone.callPhone({\"phoneNumber\":\"13800000000\"})";
        // The printed start of the CALL intent for the number; it must be absent after the refusal
        // and present after the allowance.
        String tel = "-- start tel:13800000000#Intent;action=android.intent.action.CALL;end";

        String refused = calls.printed(call);
        String allowed = calls.printed(call);

        assertTrue(refused, refused.contains("== permission prompt (system): android.permission.CALL_PHONE"));
        assertFalse(refused, refused.contains(tel));
        assertTrue(allowed, allowed.contains(tel));
    }
}
