/*
 * Runs a plain HTTP store server on the loopback that echoes each request's query string, and a
 * SignInServer as the tunnel's end. start points the tunnel at that backend, takes a fresh install
 * past its first prompts and returns the last page's native modules. The request module's fetch
 * then goes to the store's address. await polls until the answer arrives, and map turns JSON text
 * into the bridge's map type. After the fetch, the test reads the tunnel status from the same
 * module and the push token from the environment module.
 */
package com.sankuai.scsx.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dianping.nvnetwork.NVGlobal;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.debug.MRNDebugPackageTest.Answer;
import com.sankuai.saas.foundation.mrn.bridge.EnvironmentMRNModule;
import com.sankuai.saas.foundation.mrn.bridge.NetworkMRNModule;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A page's call to another host goes through the tunnel (the start's backend stand-in) on to that host, and
 * the tunnel then reports open; the device has the push token issued when it registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class OtherHostFetchTest {

    /** The app started (a fresh install, agreement accepted), its tunnel at the backend stand-in: the page shown's modules. */
    static CatalystInstance start(SignInServer backend) {
        // The tunnel address is set before the run, so the start's traffic goes to this backend.
        NVGlobal.debugTunnelAddress(backend.host(), backend.port());
        List<AppHost.Screen> screens = new AppHost(new File("screens-test")).run(null, Arrays.asList("同意", "忽略"), 8);
        Activity page = screens.get(screens.size() - 1).activity;
        // PageCalls makes a React instance for the page if the page has none of its own.
        return new PageCalls(page).modules();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // This polls at most 200 times with a 100 ms sleep, about 20 s in all. Each round idles
        // the main looper so that posted callbacks run; the assertion below fails if the condition
        // never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    static ReadableMap map(String json) {
        // fastjson parses the text into a map, and Arguments turns that map into the native map
        // that a module method takes.
        return Arguments.makeNativeMap(JSON.parseObject(json));
    }

    @Test
    public void aFetchReachesAnotherHostThroughTheOpenTunnel() throws Exception {
        // Port 0 lets the system pick any free loopback port.
        HttpServer store = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        store.createContext("/api/store/info", exchange -> {
            // With params storeId=42 the body is {"code":0,"data":{"query":"storeId=42"}}, so the
            // data map prints as {query=storeId=42}.
            byte[] body = ("{\"code\":0,\"data\":{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        store.start();
        try (SignInServer backend = new SignInServer()) {
            CatalystInstance modules = start(backend);
            Answer fetched = new Answer();
            ((NetworkMRNModule) modules.getNativeModule("request")).fetch(map("{\"path\":\"http://127.0.0.1:"
                    + store.getAddress().getPort() + "/api/store/info\",\"method\":\"GET\",\"params\":{\"storeId\":\"42\"}}"), fetched);
            // The fetch answers asynchronously, so its first value is read only after await.
            await(() -> !fetched.values.isEmpty());
            assertEquals("{query=storeId=42}", ((ReadableMap) fetched.values.get(0)).getMap("data").toHashMap().toString());

            Answer status = new Answer();
            ((NetworkMRNModule) modules.getNativeModule("request")).getNetworkStatus(null, status);
            // The status is read after the fetch has gone through the tunnel.
            assertEquals(1, ((ReadableMap) status.values.get(0)).getInt("tunnelStatus"));
            Answer token = new Answer();
            ((EnvironmentMRNModule) modules.getNativeModule("environment")).pushToken(token);
            // Only the token's presence is checked, not its value.
            assertNotNull(token.values.get(0));
        } finally {
            // The store stops in finally, after the backend has closed, even when an assertion
            // fails.
            store.stop(0);
        }
    }
}
