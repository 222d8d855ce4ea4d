package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** A web page opened by its link is ready at its address, which the KNB screen reads from its url extra. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class WebPageReadyTest {

    @Test
    public void aWebPageIsReadyAtItsAddress() {
        String printed = PageCallsTest.calls("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fa", Arrays.asList("同意", "忽略"), "KNB.ready({})");
        assertTrue(printed, printed.contains("   answer: {\"status\":\"success\"}"));
    }
}
