package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A web page's contact list bridge asks for the contacts in the system's prompt and answers once allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class WebContactListTest {

    @Test
    public void theBridgeAnswersOnceTheContactsAreAllowed() {
        String out = new PromptedCalls("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fa", "允许").printed("KNB.getContactList({})");

        assertTrue(out, out.contains("== permission prompt (system): android.permission.READ_CONTACTS"));
        assertTrue(out, out.contains("answer: {\"authorized\":true,\"contactList\":[]"));
    }
}
