/*
 * Picks a real image file, with no camera photo, and runs the host through the start's clicks. It
 * then asks the last page to choose a file while stdout is captured, and checks that the printed
 * result names the picked file and its format.
 */
package com.sankuai.scsx.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The system's document picker gives the page the file of -Dstart.pick: IMSDKBridge.chooseFile,
 * once reading files is allowed, resolves with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class SystemAppsTest {

    @Test
    public void thePickerGivesThePickedFileToThePage() {
        // install runs before the host starts, so the picker and its providers are in place when
        // the page asks for a file.
        SystemApps.install(null, new File("test-classes/scan/no-code.png").getAbsolutePath());
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "允许"), 8);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // stdout is redirected to capture what the page prints; the finally block restores it, so
        // a failure does not leave it redirected.
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(screens.get(screens.size() - 1).activity).call("IMSDKBridge.chooseFile()", () -> {
                host.afterCall(screens.get(screens.size() - 1).activity);
                host.goOn(2);
            });
        } finally {
            System.setOut(out);
        }
        // The captured output is the assertion message, so a failure shows what the page printed.
        assertTrue(printed.toString(), printed.toString().contains("\"fileName\":\"no-code.png\",\"fileFormat\":\"png\""));
    }
}
