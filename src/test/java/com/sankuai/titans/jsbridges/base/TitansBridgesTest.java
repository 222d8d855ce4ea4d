/*
 * Runs the web container's bridges as a page call would. The call helper looks up the handler
 * class by method name in JsHandlerFactory and creates it. It attaches the handler to a host that
 * returns a given page and address, executes it, drains the main looper and returns every answer.
 * The case methods run in a fixed order from one test and share the application. The white list
 * that the ready case puts into the config stays in place for the cases after it.
 */
package com.sankuai.titans.jsbridges.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.android.common.horn2.HornConfigs;
import com.sankuai.saas.foundation.appevent.inittask.PrivacyInitTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web container's titans bridges, looked up by method name in the container's registry as a
 * page's bridge call is: app info, the page's ready call, broadcasts between pages (subscribe, publish, unsubscribe) and
 * closing the page; the connected Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class TitansBridgesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** One page's bridge call; every answer it sends back (a subscription answers again on each broadcast). */
    private List<JSONObject> call(final Activity page, String method, String args) throws Exception {
        // A default address, so the page has one unless a case passes null.
        return call(page, "https://example.com/page", method, args);
    }

    private List<JSONObject> call(final Activity page, final String url, String method, String args) throws Exception {
        Class<? extends BaseJsHandler> type = JsHandlerFactory.getJsHandlerClass(method);
        // Fails with the method name when it is not registered, before newInstance is called on
        // null.
        assertNotNull(method + " is registered", type);
        // Needs a public no-argument constructor on the handler class.
        BaseJsHandler handler = type.newInstance();
        BaseJsHandler.JsBean bean = new BaseJsHandler.JsBean();
        bean.method = method;
        // Args must be a JSON object text; anything else throws here.
        bean.argsJson = new JSONObject(args);
        // Returned live: a subscription keeps adding to this list on later broadcasts.
        final List<JSONObject> answers = new ArrayList<>();
        handler.attach(new JsHost() {
            @Override
            public Activity getActivity() {
                return page;
            }

            @Override
            public Context getContext() {
                return page;
            }

            @Override
            public String getUrl() {
                return url;
            }
        }, bean, (callbackId, json) -> answers.add(json));
        handler.exec();
        // Runs what the handler posted to the main thread, so its answers are in the list before
        // it returns.
        shadowOf(Looper.getMainLooper()).idle();
        return answers;
    }

    private static Activity page() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // A single content child lets the close case check that the view alone was removed.
        page.setContentView(new TextView(page));
        return page;
    }

    private void appInfoNamesTheApp() throws Exception {
        JSONObject info = call(page(), "getAppInfo", "{}").get(0);
        assertEquals("success", info.getString("status"));
        assertEquals(app.getPackageName(), info.getString("package"));
        assertEquals("20.5.2", info.getString("TitansX"));
    }

    private void readyNeedsThePageAddress() throws Exception {
        // A null address makes ready fail with error code 5.
        JSONObject noUrl = call(page(), null, "ready", "{}").get(0);
        assertEquals("fail", noUrl.getString("status"));
        assertEquals(5, noUrl.getInt("errorCode"));

        // A page outside the container's white list is checked with the bridge access service first.
        assertEquals("success", call(page(), "ready", "{}").get(0).getString("status"));
        // Puts the page's host on the white list; the config keeps it for the cases that follow.
        HornConfigs.put("titans-config", "{\"bridgeWhiteList\":[\"example.com\"]}");
        assertEquals("success", call(page(), "ready", "{}").get(0).getString("status"));
    }

    private void broadcastsReachSubscribedPagesUntilTheyUnsubscribe() throws Exception {
        Activity subscriber = page();
        Activity publisher = page();
        final List<Intent> local = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("refresh_order"));

        List<JSONObject> received = call(subscriber, "subscribe", "{\"action\":\"refresh_order\"}");
        assertEquals(1, received.size());
        assertEquals("success", received.get(0).getString("status"));

        String event = "{\"action\":\"refresh_order\",\"level\":1,\"data\":{\"orderId\":42}}";
        assertEquals("success", call(publisher, "publish", event).get(0).getString("status"));
        // Two answers: the subscribe answer, then the broadcast with its data.
        assertEquals(2, received.size());
        assertEquals(42, received.get(1).getJSONObject("data").getInt("orderId"));
        // A publish also sends a local broadcast carrying the data as a JSON text extra.
        assertEquals(1, local.size());
        assertEquals("{\"orderId\":42}", local.get(0).getStringExtra("data"));

        call(subscriber, "unsubscribe", "{\"action\":\"refresh_order\"}");
        call(publisher, "publish", event);
        // Still two: after unsubscribe the page gets no broadcast, but the local broadcast still
        // goes out (local grows to 2).
        assertEquals(2, received.size());
        assertEquals(2, local.size());
    }

    private void closeWindowClosesTheViewOrThePage() throws Exception {
        Activity page = page();
        // With isCloseViewOnly 1, only the content view is removed, and the activity keeps
        // running.
        call(page, "closeWindow", "{\"isCloseViewOnly\":1}");
        assertEquals(0, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
        assertFalse(page.isFinishing());

        // Without the flag, the page itself finishes.
        call(page, "closeWindow", "{}");
        assertTrue(page.isFinishing());
    }

    private void wifiInfoNamesTheConnectedNetwork() throws Exception {
        new PrivacyInitTask("PRIVACY_INIT_TASK").execute(app); // as the app's start does
        // The permission must be granted before the call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // The expected values come from the same WifiManager the bridge reads.
        WifiInfo wifi = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        JSONObject info = call(page(), "getWifiInfo", "{}").get(0);
        assertEquals(info.toString(), "success", info.getString("status"));
        assertEquals(wifi.getSSID(), info.getString("ssid"));
        assertEquals(wifi.getRssi(), info.getInt("strength"));
    }

    /**
     * The app can be created once per JVM, so the cases run in one test.
     */
    @Test
    public void bridgeCallsRunThroughTheRegistry() throws Exception {
        appInfoNamesTheApp();
        readyNeedsThePageAddress();
        broadcastsReachSubscribedPagesUntilTheyUnsubscribe();
        closeWindowClosesTheViewOrThePage();
        wifiInfoNamesTheConnectedNetwork();
    }
}
