package com.sankuai.scsx.common;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.sdk.pike.PikeServer;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.sankuai.map.navi.naviengine.ShadowNativeNaviEngine;
import com.meituan.sankuai.navisdk.shadow.util.NaviTrajCollect;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A navigation started from a page, with the navi business config's point upload on, sends the
 * device's fixes through pike to the pike server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceFilesDir.class, ShadowNativeNaviEngine.class})
public class NaviPointsTest {

    private static SignInServer backend;
    private static HornServer horn;
    private static PikeServer pike;
    private static PlaybackServer routes;

    @BeforeClass
    public static void servers() throws Exception {
        // the config's fetch goes through the long-connection tunnel, which the backend stand-in holds
        backend = new SignInServer();
        NVGlobal.debugTunnelAddress(backend.host(), backend.port());
        horn = new HornServer();
        horn.put("mt_navi_business={\"upload_point_enable\":true,\"upload_point_interval_sec\":1}");
        System.setProperty(HornConfiguration.SERVER_PROPERTY, horn.url());
        pike = new PikeServer();
        // the navigation service, which answers the navigator's route request
        routes = new PlaybackServer();
        System.setProperty("navi.server", routes.url());
    }

    @AfterClass
    public static void stop() throws Exception {
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
        horn.close();
        pike.close();
        routes.close();
        backend.close();
    }

    @Test
    public void theNavigationsFixesReachThePikeServer() throws Exception {
        // display frames come as the clock advances, as in the start: the navigation page asks for every frame
        ShadowChoreographer.setPaused(true);
        AppHost.location("39.9042,116.4074");
        new PromptedCalls(null, "允许").printed("device.requestLocationContinuousPermission()", "MTNavigateBridge.initMTNavigate()",
                "MTNavigateBridge.startNavigateWithCustomRoute({\"routeMode\":1,\"routeId\":\"route-1\",\"startPoint\":{\"latitude\":\"39.9042\",\"longitude\":\"116.4074\"},\"endPoint\":{\"latitude\":\"39.9142\",\"longitude\":\"116.4174\"}})");
        long deadline = System.currentTimeMillis() + 10_000;
        while (pike.payloads.isEmpty() && System.currentTimeMillis() < deadline) {
            AppHost.settle();
        }

        assertFalse(pike.received.toString(), pike.payloads.isEmpty());
        NaviTrajCollect.GPSData points = NaviTrajCollect.GPSBody.parseFrom(pike.payloads.get(0)).getGpsData(0);
        assertEquals(39904200, points.getLocation(0).getLatitude());
        assertEquals(116407400, points.getLocation(0).getLongitude());
    }
}
