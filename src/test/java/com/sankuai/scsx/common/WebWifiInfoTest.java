package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A web page's wifi bridge answers with the device's wifi: the app holds the wifi state permission from install. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class WebWifiInfoTest {

    @Test
    public void theBridgeAnswersTheDevicesWifi() {
        String out = new PromptedCalls("shuguopai://knb?url=https%3A%2F%2Fexample.com%2Fa").printed("KNB.getWifiInfo({})");

        assertTrue(out, out.contains("answer: {\"ssid\":\"<unknown ssid>\",\"strength\":-127,\"status\":\"success\"}"));
    }
}
