/*
 * Starts a loopback Wi-Fi report server and an SNTP server once for the class and points the SDK
 * at them through system properties. The test then drives a traced key event through a prompted
 * page call. It checks that exactly one clock sync succeeded against the local time server and
 * that exactly one report arrived. That report's decoded upload list must name the event and the
 * Wi-Fi network set for the device. Both servers are stopped after the class.
 */
package com.sankuai.scsx.common;

import com.meituan.banma.matrix.wifi.time.AppClock;
import com.meituan.banma.matrix.wifi.time.ITimeSyncListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A key event that a page traces, with location allowed, starts the Wi-Fi scan SDK: its clock syncs
 * with the time server, and once the SDK's report interval (3 minutes) has gone by, the scan of the
 * networks the device sees reaches the report server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowPageJS.class})
public class WifiScanReportTest {

    // Static because the class-level start and stop methods are static.
    private static WifiReportServer reports;
    private static SntpServer time;

    @BeforeClass
    public static void startServers() throws IOException {
        reports = new WifiReportServer();
        time = new SntpServer();
        // Set before any test runs, so the SDK reads the loopback addresses rather than defaults.
        System.setProperty("matrix.wifi.server", reports.url());
        System.setProperty("matrix.ntp.servers", time.address());
    }

    @AfterClass
    public static void stopServers() {
        reports.close();
        time.close();
    }

    @Test
    public void aTracedKeyEventEndsInAReportAndASyncedClock() {
        // A copy-on-write list takes adds from any thread the SDK calls back on.
        List<String> synced = new CopyOnWriteArrayList<>();
        // A success records the server address, and a failure records "failed: " plus its message,
        // so a failed sync shows in the equality check's output.
        AppClock.setListener(new ITimeSyncListener() {
            @Override
            public void onSynced(long offset, long syncTimeCost, String address) {
                synced.add(address);
            }

            @Override
            public void onSyncFailed(String errorMsg, long syncTimeCost, String sourceName) {
                synced.add("failed: " + errorMsg);
            }
        });
        AppHost.location("31.2304,121.4737");
        // SSID/BSSID/RSSI; the report lists it as "a4:50:46:12:34:56,-48,store-wifi,", with BSSID
        // first, then RSSI, then SSID.
        AppHost.wifi("store-wifi/a4:50:46:12:34:56/-48");

        // There is no link, so the default page opens. WAIT:180 lets 180 seconds, the report
        // interval, go by after the prompts are answered.
        new PromptedCalls(null, "去开启", "允许", "WAIT:180").printed("location.traceKeyEvent({\"eventType\":1})");

        assertEquals(List.of(time.address()), synced);
        assertEquals(1, reports.reports.size());
        // The server has already un-Base64ed and gunzipped this field when isCompress was 1.
        String list = reports.reports.get(0).get("uploadList");
        assertTrue(list, list.contains("\"event\":1") && list.contains("\"wifiInfo\":[\"a4:50:46:12:34:56,-48,store-wifi,"));
    }
}
