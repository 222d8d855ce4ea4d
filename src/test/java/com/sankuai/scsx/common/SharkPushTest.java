/*
 * Checks that a message pushed for a command reaches a page subscribed to it through shark push:
 * the host runs its screens, the last page subscribes to stock_changed, the message is pushed, and
 * the page's printed JS events are searched for that command.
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

/** A message the push server sends for a command reaches the page that subscribed to that command through shark push. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class SharkPushTest {

    @Test
    public void aCommandsMessageComesToItsSubscriber() {
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略"), 8);
        android.app.Activity page = screens.get(screens.size() - 1).activity;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush puts each printed event line into the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            new PageCalls(page).call("sharkpush.subscribe({\"cmds\":[\"stock_changed\"]})", () -> host.afterCall(page));
            host.push("{\"cmd\":\"stock_changed\",\"data\":{\"skuId\":\"sku-7\",\"stock\":5}}");
        } finally {
            // Restoring System.out even on failure keeps later tests printing to the console.
            System.setOut(out);
        }
        // The captured output is the failure message, so a miss shows every event the page got.
        assertTrue(printed.toString(), printed.toString().contains("\"cmd\":\"stock_changed\""));
    }
}
