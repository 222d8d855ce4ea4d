package com.sankuai.scsx.common;

import android.app.Activity;

import com.sankuai.saas.common.util.NetWorkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The device actions of the click list reach the app as the system's broadcasts: a volume key that
 * no page takes sets the ringer's volume and the page that listens gets its event; the network
 * going off reaches the app's receiver and the app's network state follows; the clock set is the
 * wall clock the app reads, the time since boot goes on, and a date that is no date is refused.
 */
@RunWith(DeviceClock.Runner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class SystemEventsTest {

    @Test
    public void aVolumeKeyTheNetworkGoingOffAndTheClockReachTheApp() {
        AppHost host = new AppHost(new File("screens-test"));
        host.keysAfterCalls();
        List<AppHost.Screen> screens = host.run(null, Arrays.asList("同意", "忽略", "KEY:24", "NET:off", "TIME:2027-13-40T99:00", "TIME:2027-04-02T07:15"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            PageCalls calls = new PageCalls(page);
            calls.call("audio.start()", () -> host.afterCall(page));
            calls.call("audio.getState()", () -> host.afterCall(page));
            calls.call("MSIModule.syncInvoke(\"{\\\"name\\\":\\\"getCurrentTimeSync\\\",\\\"scope\\\":\\\"default\\\"}\")", () -> host.afterCall(page));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("-- event RPCS_VOICE_CHANGE_NAME: {\"volume\":0.14"));
        assertTrue(text, text.contains("resolve: {\"volume\":0.14"));
        assertTrue(text, text.matches("(?s).*-- broadcast android.net.conn.CONNECTIVITY_CHANGE to [^\\n]*NetworkStatusReceiver.*"));
        assertEquals("none", NetWorkUtils.getNetworkTypeShortName(RuntimeEnvironment.getApplication()));
        assertTrue(text, text.contains("-- no such device action: TIME:2027-13-40T99:00"));
        Matcher time = Pattern.compile("deviceStartupTime\\\\\":(\\d+),\\\\\"deviceTime\\\\\":(\\d+)").matcher(text);
        assertTrue(text, time.find());
        assertTrue(text, Long.parseLong(time.group(1)) < 600_000);
        long set = LocalDateTime.of(2027, 4, 2, 7, 15).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // the wall clock goes on from the time set with the time since boot, which bounds how far
        assertEquals(set, Long.parseLong(time.group(2)), Long.parseLong(time.group(1)));
    }
}
