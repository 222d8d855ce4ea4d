package com.sankuai.scsx.common;

import android.app.Activity;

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
 * The start's page calls as the page's JS makes them, on the page a fresh install routes to: what
 * the native side hands back to the page is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class PageCallsTest {

    @Test
    public void anAsynchronousMsiApiAnswersThroughItsCallback() {
        String printed = calls("MSIModule.invoke(\"{\\\"name\\\":\\\"getCurrentTime\\\",\\\"scope\\\":\\\"default\\\"}\")");
        assertTrue(printed, printed.contains("   callback 1: \"{\\\"name\\\":\\\"getCurrentTime\\\""));
        assertTrue(printed, printed.contains("\\\"code\\\":200"));
    }

    /** Makes {@code calls} on the page the start shows after the agreement, and returns what they print. */
    private static String calls(String... calls) {
        AppHost host = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            PageCalls pageCalls = new PageCalls(page);
            for (String call : calls) {
                pageCalls.call(call, () -> host.afterCall(page));
            }
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
