package com.sankuai.scsx.common;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The start's page calls as the page's JS makes them, on the page a fresh install routes to: what
 * the native side hands back to the page (promises, callbacks, events) is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class PageCallsTest {

    @Test
    public void whatTheNativeSideHandsBackReachesThePage() {
        String printed = calls(null, Arrays.asList("同意", "忽略"), "MSIModule.invoke(\"{\\\"name\\\":\\\"getCurrentTime\\\",\\\"scope\\\":\\\"default\\\"}\")",
                "SaasHornModule.getString({\"configFile\":\"\",\"key\":\"greeting\"})",
                "IMSDKBridge.previewFileAndroid(\"https://example.com/a.pdf\")");
        // an asynchronous MSI API answers through the page's success callback
        assertTrue(printed, printed.contains("   callback 1: \"{\\\"name\\\":\\\"getCurrentTime\\\",\\\"scope\\\":\\\"default\\\",\\\"code\\\":200"));
        // the horn module's @ReactMethods are not public: the bridge calls them all the same (an unset key is "")
        assertTrue(printed, printed.contains("   resolve: \"\"\n"));
        // MSI tells the page its window as the page's React instance comes up
        assertTrue(printed, printed.contains("-- event msi.event: \"{\\\"name\\\":\\\"onWindowInfoChange\\\""));
        // the preview page finishes while it is created (no file): it is shown finishing, not resumed
        assertTrue(printed, printed.contains("FilePreviewActivity (finishing)\n   返回\n   (toast) 文件打开失败"));
    }

    /**
     * Makes {@code calls} on the page the start shows after {@code clicks} (the clicks left go on
     * after them), or then on the page a link to {@code uri} opens, then follows what they start, as
     * the start does; returns what they print.
     */
    static String calls(String uri, List<String> clicks, String... calls) {
        AppHost start = new AppHost(new File("screens-test"));
        List<AppHost.Screen> screens = start.run(null, clicks, 8);
        AppHost host = uri == null ? start : new AppHost(new File("screens-test"));
        screens = uri == null ? screens : host.run(uri, new ArrayList<>(), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            PageCalls pageCalls = new PageCalls(page);
            for (String call : calls) {
                pageCalls.call(call, () -> host.afterCall(page));
            }
            host.goOn(12);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
