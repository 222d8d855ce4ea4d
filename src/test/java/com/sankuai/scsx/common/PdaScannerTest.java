package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** On a Newland PDA, a code its built-in scanner reads (SCAN:CODE) comes to the page that opened the PDA scan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class PdaScannerTest {

    @Test
    public void thePdaScannersCodeComesToThePage() {
        DeviceScanner.device("Newland/Newland/NLS-MT95L");
        DeviceScanner.install();
        String printed = KeyEventTest.afterCall("qrcode.openPDAScan()", "SCAN:6901234567892");
        assertTrue(printed, printed.contains("-- event pdaScanResult: {\"barCode\":\"6901234567892\"}"));
    }
}
