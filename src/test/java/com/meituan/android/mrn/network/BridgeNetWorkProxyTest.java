/*
 * Opens a standard page through MSIViewManagerTest.openPage, wraps its React context in a bridge
 * proxy, and follows each call by polling the report log. The script call must log a common-param
 * error with the bundle name and request url, count its latch down, and leave an executor
 * registered for the bundle. The proxy's error path is checked next, then a proxy with no bundle,
 * then how config maps are picked.
 */
package com.meituan.android.mrn.network;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.module.msi.msiviews.MSIViewManagerTest;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A request's common-param script runs through the page's bridge proxy on its bundle's own script
 * thread (no JS engine here, so its failure is reported with the bundle's name); a proxy's error is
 * the page's soft JS error; config maps given with the request win over the bundle's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class BridgeNetWorkProxyTest {

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), for a log line with tag=<tag>, since reports
     * may be written from another thread. On timeout it returns the empty string, so the caller's
     * contains check fails with that text as its message.
     */
    private static String babelLog(String tag) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Babel")) {
                if (item.msg.contains("tag=" + tag)) {
                    return item.msg;
                }
            }
            Thread.sleep(50);
        }
        return "";
    }

    @Test
    public void commonParamScriptGoesThroughThePagesProxy() throws Exception {
        ReactApplicationContext context = (ReactApplicationContext) MSIViewManagerTest.openPage().getCurrentReactContext();
        MRNRequestCommonParamManager manager = new MRNRequestCommonParamManager();
        BridgeNetWorkProxy proxy = new BridgeNetWorkProxy(context, manager);
        // getBundle gives null for the page's bundle name, yet the script call below still reports
        // under that name.
        assertNull(proxy.getBundle("rn_shop_orders"));

        CountDownLatch latch = new CountDownLatch(1);
        // The latch goes with the script call and must be counted down even though the script
        // fails.
        proxy.invokeScript("function (context) {}", new JSONObject().put("url", "/api/orders"), latch);
        String report = babelLog("MRNCommonParamJSError");
        assertTrue(report, report.contains("bundle_name=rn_shop_orders") && report.contains("url=/api/orders"));
        // the failed script releases its waiter
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Executors are kept per bundle name in a static map, so this one outlives the proxy.
        assertTrue(MRNRequestCommonParamManager.jsExecutors.containsKey("rn_shop_orders"));

        proxy.reportError("bad param");
        String jsError = babelLog("MRNJSError");
        assertTrue(jsError, jsError.contains("exceptionMsg=bad param"));

        CountDownLatch noBundle = new CountDownLatch(1);
        // Without a bundle, the default proxy counts the latch down before returning, so no wait
        // is needed.
        new DefaultNetWorkProxy(manager).invokeScript("function (context) {}", new JSONObject(), noBundle);
        assertEquals(0, noBundle.getCount());

        JSONObject params = new JSONObject();
        // The request's own bundleCpMap arrives as a JSON string, and its values come back as
        // strings ({"a":1} gives a=1).
        Map<String, String> map = manager.getConfigMap(new JSONObject().put("bundleCpMap", "{\"a\":1}"), params,
                MRNRequestCommonParamManager.RequestType.REQUEST, 0, proxy);
        assertEquals(Collections.singletonMap("a", "1"), map);
        // With only a bundle name in the request, no map is returned, but the name is copied into
        // params under bundleName.
        assertNull(manager.getConfigMap(new JSONObject().put("rn_bundle_name", "rn_shop_orders"), params,
                MRNRequestCommonParamManager.RequestType.REQUEST, 1, proxy));
        assertEquals("rn_shop_orders", params.getString("bundleName"));
    }
}
