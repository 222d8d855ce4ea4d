/*
 * Sets up grants, CommonAgent, PrivacyProxy and a fresh MtWifiManagerAOP instance, then seeds the
 * shadow WifiManager with two results, weakest first. It moves the main looper 30 s ahead, starts
 * an active scan and idles the looper so the callback runs. The callback logs the mode and first
 * SSID on success, or the error code on failure. The expected list holds exactly one success and
 * no error. Two static helpers build the ScanResult and host objects.
 */
package com.meituan.banma.base.common.wifi;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.meituan.android.privacy.aop.MtWifiManagerAOP;
import com.meituan.android.privacy.impl.PrivacyProxy;
import com.meituan.banma.base.common.CommonAgent;
import com.meituan.banma.base.common.IHostContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An active scan asks the WifiManager to scan; the system's scan-results broadcast hands the results,
 * strongest first, to the caller as an active result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BmWifiScanModelTest {

    @Test
    public void anActiveScanReturnsTheBroadcastResultsStrongestFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // Both Wi-Fi permissions are granted on the shadow application before any Wi-Fi call is
        // made.
        shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE");
        CommonAgent.initWithHostContext(host(app), false);
        PrivacyProxy.init(app, null);
        // Clearing the static instance means a new one is made after the PrivacyProxy.init above,
        // not one left over from an earlier test.
        ReflectionHelpers.setStaticField(MtWifiManagerAOP.class, "instance", null);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // "weak" is listed first, so seeing "strong" at index 0 shows the results are ordered by
        // level: -40 is above -70.
        shadowOf(wifi).setScanResults(Arrays.asList(result("weak", -70), result("strong", -40)));
        // past the scan interval since boot, so the scan is not answered from the cache
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        // A List of Object holds both modes and SSIDs or error codes, so a single equality check
        // covers call order and checks that onError never ran.
        List<Object> got = new ArrayList<>();
        BmWifiScanModel.getInstance().startScan(BmWifiScanModel.MODE_ACTIVE, 10, new WifiScanCallback() {
            @Override
            public void onScanResult(int mode, List<ScanResult> results) {
                got.add(mode);
                got.add(results.get(0).SSID);
            }

            @Override
            public void onError(int code) {
                got.add(code);
            }
        });
        // Runs the queued main-looper work, including the scan-results broadcast, so the callback
        // has run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Object>asList(BmWifiScanModel.MODE_ACTIVE, "strong"), got);
    }

    /**
     * ScanResult exposes SSID and level as public fields, so they are set directly on a new
     * instance.
     */
    private static ScanResult result(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /**
     * Fixed name, channel and type, and the given application, the same values the image test
     * uses.
     */
    private static IHostContext host(Application app) {
        return new IHostContext() {
            public String getAppName() {
                return "app";
            }

            public String getChannelId() {
                return "test";
            }

            public int getAppType() {
                return 0;
            }

            public Application getApplication() {
                return app;
            }
        };
    }
}
