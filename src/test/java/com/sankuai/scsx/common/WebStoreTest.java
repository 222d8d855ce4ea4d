package com.sankuai.scsx.common;

import com.sankuai.saas.biz.order.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * A web page's storage bridge (KNB.store) keeps a value where the app's native code reads it, here
 * the order print ack's switch; a value with no key is refused with the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class WebStoreTest {

    @Test
    public void aWebPageTurnsTheOrderPrintAckOn() {
        String out = new PromptedCalls("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fps").printed(
                "KNB.store({\"key\":\"enable_order_print_push_ack_key\",\"value\":\"true\"})", "KNB.store({\"value\":\"true\"})");

        assertTrue(out, Utils.isOrderPrintPushAckEnabled());
        assertTrue(out, out.contains("answer: {\"status\":\"fail\",\"errorCode\":-1,\"errorMsg\":\"key is empty\"}"));
    }
}
