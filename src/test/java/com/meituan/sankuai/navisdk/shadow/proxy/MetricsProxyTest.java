/*
 * Sends real HTTP requests to a local server through HttpURLWrapper, with metrics traffic
 * monitoring switched on, and checks what a listener added through MetricsProxy hears. The
 * listener is added before the first request and removed before the second, so it should hear
 * exactly one request: its URL together with the 4-byte body as its native traffic.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.app.Application;

import com.meituan.metrics.traffic.TrafficMonitorTest;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The navigation SDK hears the app's traffic through MetricsProxy: a listener added there hears
 * each request the traffic monitor counts, until it is removed there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricsProxyTest {

    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The four-byte body "tile" is what the listener should later report as its native
        // traffic.
        server.createContext("/tile", exchange -> {
            byte[] body = "tile".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The URL uses the port that was actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/tile";
        // Metrics starts with traffic monitoring on before any request in the test is sent.
        TrafficMonitorTest.initMetricsWithTrafficOn();
    }

    @After
    public void tearDown() {
        // Stopping with a delay of 0 frees the port at once, before the next test binds a new one.
        server.stop(0);
    }

    @Test
    public void aProxyListenerHearsRequestsUntilRemoved() throws Exception {
        // A concurrent list lets a callback add its entry from whichever thread it arrives on.
        List<String> heard = new CopyOnWriteArrayList<>();
        MetricsProxy.TrafficInterceptedListenerProxy listener = new MetricsProxy.TrafficInterceptedListenerProxy() {
            @Override
            public void onTrafficIntercepted(String url, long h5Rn, long nativeTraffic,
                                             Map<String, List<String>> headers, Map<String, List<String>> cookies) {
                // Each entry is the URL and its native traffic, which makes one request easy to
                // compare as a single string.
                heard.add(url + " " + nativeTraffic);
            }
        };
        // The listener is registered only for the first request; the second request is made after
        // it has been removed.
        MetricsProxy.addTrafficInterceptedListener(listener);
        get();
        MetricsProxy.removeTrafficInterceptedListener(listener);
        get();

        // Exactly one entry, for the first request with its 4 bytes; the second request went
        // unheard.
        assertEquals(List.of(url + " 4"), heard);
    }

    private void get() throws Exception {
        // The connection is wrapped with HttpURLWrapper.wrap, which is how the traffic monitor
        // gets to see this request in the test.
        HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url).openConnection());
        // The whole body is read and checked, and the try block closes the stream, which ends the
        // request.
        try (InputStream in = connection.getInputStream()) {
            assertEquals("tile", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
