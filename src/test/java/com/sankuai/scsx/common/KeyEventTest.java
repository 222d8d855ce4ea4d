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

/** A hardware key pressed on the page (KEY:CODE) that the page listens for comes to it as its key events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class KeyEventTest {

    /** What the page is given after {@code call}, and the keys pressed then. */
    static String afterCall(String call, String keys) {
        AppHost host = new AppHost(new File("screens-test"));
        host.keysAfterCalls();
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", keys), 8);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(screens.get(screens.size() - 1).activity).call(call, () -> host.afterCall(screens.get(screens.size() - 1).activity));
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void aListenedKeyComesToThePage() {
        String printed = afterCall("device.startListenKeyEvent({\"key\":\"scanKey\",\"keyCodes\":[24,25]})", "KEY:24");
        assertTrue(printed, printed.contains("-- event scanKey: {\"keyCode\":24,\"keyEvent\":\"onKeyDown\"}"));
    }
}
