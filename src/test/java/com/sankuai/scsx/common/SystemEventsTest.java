package com.sankuai.scsx.common;

import android.app.Activity;

import com.sankuai.saas.common.util.NetWorkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device actions of the click list reach the app as the system's broadcasts: a volume key that
 * no page takes sets the ringer's volume and the page that listens gets its event; the network
 * going off reaches the app's receiver and the app's network state follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class SystemEventsTest {

    @Test
    public void aVolumeKeyAndTheNetworkGoingOffReachTheApp() {
        AppHost host = new AppHost(new File("screens-test"));
        host.keysAfterCalls();
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "KEY:24", "NET:off"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            PageCalls calls = new PageCalls(page);
            calls.call("audio.start()", () -> host.afterCall(page));
            calls.call("audio.getState()", () -> host.afterCall(page));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("-- event RPCS_VOICE_CHANGE_NAME: {\"volume\":0.14"));
        assertTrue(text, text.contains("resolve: {\"volume\":0.14"));
        assertTrue(text, text.matches("(?s).*-- broadcast android.net.conn.CONNECTIVITY_CHANGE to [^\\n]*NetworkStatusReceiver.*"));
        assertEquals("none", NetWorkUtils.getNetworkTypeShortName(RuntimeEnvironment.getApplication()));
    }
}
