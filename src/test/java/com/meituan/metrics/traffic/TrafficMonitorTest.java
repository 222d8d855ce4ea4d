/*
 * Checks that traffic counting reaches its listeners. Each test runs against a loopback HTTP
 * server that answers "got N", where N is the request's body length, so the byte counts are known
 * ahead. Before every test, `setUp` starts metrics with traffic stats on and adds a listener that
 * gathers each `TrafficRecord`; `tearDown` removes it again. The tests drive the long-connection
 * network service, a wrapped `HttpURLConnection` and the URI detail trace. Each test then checks
 * the up and down bytes of the one record, or of the one trace row, that results.
 */
package com.meituan.metrics.traffic;

import android.app.Application;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.traffic.hurl.HttpURLWrapper;
import com.meituan.metrics.traffic.trace.URIDetailTrafficTrace;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.reco.android.network.NVNetworkServiceSingleton;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.network.inittask.NetworkInitTask;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Metrics.init starts the traffic monitor where the config leaves traffic stats on (the app's own
 * config turns them off); each request made through a traffic interceptor reaches the traffic
 * listeners with its bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficMonitorTest {

    private HttpServer server;
    private String url;
    /**
     * A copy-on-write list, so adds made from whatever thread calls the listener don't race the
     * test's reads of size and contents.
     */
    private final List<TrafficRecord> records = new CopyOnWriteArrayList<>();
    /**
     * The method reference stands in for the interceptor's single callback and stores each record
     * it is handed.
     */
    private final MetricsNetworkInterceptor listener = records::add;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free loopback port; the URL below is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            // The reply's length follows from the request: a 14-byte body gives "got 14" (6 bytes)
            // and a 5-byte body gives "got 5" (5 bytes), the rx values the tests expect.
            byte[] body = ("got " + exchange.getRequestBody().readAllBytes().length).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
        // Metrics is started before the listener is added, so the listener joins the proxy of a
        // running monitor.
        initMetricsWithTrafficOn();
        TrafficListenerProxy.getInstance().addListener(listener);
    }

    /** Starts metrics as the app does, with a config that leaves traffic stats on (the app's own turns them off). */
    public static void initMetricsWithTrafficOn() {
        Metrics.getInstance().init(RuntimeEnvironment.getApplication(), new MetricsConfig() {
            @Override
            public boolean isTrafficStatDisabled() {
                return false;
            }

            @Override
            public String getToken() {
                return "";
            }

            @Override
            public String getUuid() {
                return "";
            }
        });
    }

    @After
    public void tearDown() {
        // The proxy is a singleton, so without this removal the listener and its list would keep
        // getting records in later tests; stop(0) closes the server with no grace delay.
        TrafficListenerProxy.getInstance().removeListener(listener);
        server.stop(0);
    }

    /** The network bundle's task builds the long-connection service with the traffic interceptor. */
    @Test
    public void aLongConnectionRequestsBytesReachTheTrafficListener() {
        Application app = RuntimeEnvironment.getApplication();
        // The network bundle's init task reads its context from SaContext, which therefore has to
        // be set up first.
        SaContext.init(new SaConfig().setContext(app));
        new NetworkInitTask("NETWORK_INIT_TASK").execute(app);
        Request request = new Request.Builder().url(url).method("POST")
                .input(new ByteArrayInputStream("hello, traffic".getBytes(StandardCharsets.UTF_8))).build();
        // "hello, traffic" is 14 bytes up and "got 14" is 6 bytes down, so exactly one record with
        // tx 14 and rx 6 must follow.
        Response response = ((NVDefaultNetworkService) NVNetworkServiceSingleton.getInstance()).execSync(request);

        assertEquals("got 14", new String(response.result(), StandardCharsets.UTF_8));
        assertEquals(1, records.size());
        assertEquals(url, records.get(0).getUrl());
        assertEquals(14, records.get(0).txBytes);
        assertEquals(6, records.get(0).rxBytes);
    }

    /**
     * A wrapped connection counts the bytes that pass its streams; the record is done at the
     * response's end, and a traffic-intercepted listener hears it with the headers.
     */
    @Test
    public void aWrappedConnectionsBytesReachTheTrafficListener() throws Exception {
        List<String> intercepted = new CopyOnWriteArrayList<>();
        // Each intercepted call is flattened to "url up down [Content-length values]", which the
        // test compares as a single string.
        OnTrafficInterceptedListener interceptedListener = (u, up, down, requestHeaders, responseHeaders) ->
                intercepted.add(u + " " + up + " " + down + " " + responseHeaders.get("Content-length"));
        MetricsTrafficManager.getInstance().addTrafficInterceptedListener(interceptedListener);
        HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url).openConnection());
        connection.setDoOutput(true);
        // The body is written and its stream closed before the response code is read, so the 5 up
        // bytes go through the wrapped output stream.
        try (OutputStream out = connection.getOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        // The record is finished only at the response's end, so the input is read to its end and
        // closed before records are checked.
        try (InputStream in = connection.getInputStream()) {
            assertEquals("got 5", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        assertEquals(1, records.size());
        assertEquals(url, records.get(0).getUrl());
        assertEquals(5, records.get(0).txBytes);
        assertEquals(5, records.get(0).rxBytes);
        assertEquals("httpURLConnection", records.get(0).getDetail().clientType);
        // The header shows as [5] because the response headers map each name to a list of values.
        assertEquals(List.of(url + " 5 5 [5]"), intercepted);

        // The intercepted listener is removed through the proxy, and the assertion after it checks
        // that this also empties the manager's list.
        TrafficListenerProxy.getInstance().removeListener(interceptedListener);
        assertTrue(MetricsTrafficManager.getInstance().getOnTrafficInterceptedListeners().isEmpty());
    }

    /** The detail trace, switched on, hears each tracked request and reports its bytes under its path. */
    @Test
    public void aTrackedRequestsBytesReachTheUriDetailTrace() throws Exception {
        URIDetailTrafficTrace trace = new URIDetailTrafficTrace();
        // The detail trace counts only while switched on, so it is switched on before the request
        // is made.
        trace.onSwitchChanged(true);
        HttpURLConnection connection = (HttpURLConnection) HttpURLWrapper.wrap(new URL(url + "?q=1").openConnection());
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("hi".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
        // The counts are saved before the switch is turned off, so the report below reads them
        // from storage.
        trace.saveTraceStorage();
        trace.onSwitchChanged(false);

        JSONArray report = (JSONArray) trace.fetchTraceForReport(TimeUtil.currentSysDate(), (data, label) -> { });
        assertEquals(1, report.length());
        // The path is kept without the port or the ?q=1 query; its total of 7 is 2 bytes up ("hi")
        // plus 5 down ("got 2").
        assertEquals("http://127.0.0.1/echo", report.getJSONObject(0).getString("uri"));
        assertEquals(7, report.getJSONObject(0).getLong("total"));
    }
}
