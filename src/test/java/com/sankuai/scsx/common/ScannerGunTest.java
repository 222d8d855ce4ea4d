package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** A code the USB scanner gun types (KEYS:TEXT) comes to the page that opened the external scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class ScannerGunTest {

    @Test
    public void theScannerGunsCodeComesToThePage() {
        String printed = KeyEventTest.afterCall("qrcode.openExternalScan()", "KEYS:6901234567892");
        assertTrue(printed, printed.contains("-- event externalScanResult: {\"code\":\"6901234567892\"}"));
    }
}
