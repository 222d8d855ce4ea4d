/*
 * Points the camera shadow at a shelf image and runs the start with three clicks, the last, 允许,
 * answering the system's prompt, since the camera opens only with the camera permission. It then
 * calls qrcode.scanCode on the last page with System.out captured and checks the code read in what
 * is printed.
 */
package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The general scan page (qrcode.scanCode) opens the camera once its SurfaceView has its surface,
 * as the start's window gives it, and reads the code the camera sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowDeviceCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPageSurfaceTest {

    @Test
    public void theScanPageReadsTheCodeOnceItsSurfaceIsShown() {
        // If this image can't be decoded, show leaves the device without a camera and no code is
        // read.
        ShadowDeviceCamera.show(new File("test-classes/scan/shelf-qr.png").getAbsoluteFile());
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "允许"), 8);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // The host is driven inside the call's callback, so the frames the camera posts every
            // 33 ms are handled while output is still captured.
            new PageCalls(screens.get(screens.size() - 1).activity).call("qrcode.scanCode({})", () -> {
                host.afterCall(screens.get(screens.size() - 1).activity);
                host.goOn(6);
            });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("resolve: {\"barCode\":\"SHELF-A3-07\"}"));
    }
}
