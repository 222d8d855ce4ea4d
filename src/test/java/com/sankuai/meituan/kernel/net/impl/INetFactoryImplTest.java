/*
 * Tests the network kernel's call factories through Retrofit against a JDK HttpServer on
 * 127.0.0.1. The server listens on a free port, is started in setUp and is stopped in tearDown.
 * The /echo route returns JSON listing the headers it saw and sets a session cookie on a
 * cookieless call. /forbid answers 403 and records a crawler header, and /dns answers as an HTTP
 * DNS service that maps a test host to 127.0.0.1. Each test picks a stack, makes calls, and
 * asserts on the echoed body, on headers the kernel adds to the response, or on what the server
 * recorded.
 */
package com.sankuai.meituan.kernel.net.impl;

import android.app.Application;

import androidx.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.horn2.HornConfigs;
import com.meituan.android.singleton.ApplicationSingleton;
import com.meituan.android.singleton.RetrofitCallFactorySingleton;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * The network kernel's factory as the app's services reach it (Retrofit's builder, through the
 * app's call factory singleton), against a server on this machine that echoes request headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class INetFactoryImplTest {

    private HttpServer server;
    /**
     * The server's handler thread writes this field and the test thread reads it, so it is
     * volatile; null means the header never reached the server.
     */
    private volatile String forbiddenCrawlerHeader;

    @Before
    public void setUp() throws IOException {
        // The app sets its application at start, before any service asks for the kernel.
        ApplicationSingleton.setApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; url() reads the chosen port back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // A Set-Cookie goes out only when the request has no cookie, so a later call that
            // echoes session=s1 shows the client stored and resent it.
            if (cookie == null) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
            }
            String body = "{\"code\":0";
            // Each header is echoed as "Name":"value"; a missing header is concatenated as the
            // text null, which tests match as, for example, "X-Biz":"null".
            for (String name : new String[]{"X-Biz", "User-Agent", "M-TraceId", "MKOriginHost", "MKOriginPort"}) {
                body += ",\"" + name + "\":\"" + exchange.getRequestHeaders().getFirst(name) + "\"";
            }
            body += ",\"Cookie\":\"" + cookie + "\"}";
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/forbid", exchange -> {
            forbiddenCrawlerHeader = exchange.getRequestHeaders().getFirst("Crawler-Filter");
            exchange.getResponseHeaders().add("X-Forbid-Reason", ".");
            send(exchange, 403, new byte[0]);
        });
        server.createContext("/dns", exchange -> send(exchange, 200, ("{\"state\":\"success\",\"domain\":\"shop.example.invalid\","
                + "\"ttl\":60,\"ipv4\":[\"127.0.0.1\"],\"ipv6\":[]}").getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int code, byte[] body) throws IOException {
        // For sendResponseHeaders, -1 means no body and a positive value a fixed length; an empty
        // array is sent as -1 so the 403 has no body.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void tearDown() {
        // Clears the property the HTTP DNS test sets, so it does not carry into later tests in the
        // same JVM.
        System.clearProperty("httpdns.server");
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    private String call(Retrofit retrofit) throws IOException {
        ResponseBody body = retrofit.newCall(new Request.Builder().url(url()).build()).execute().body();
        return body.string();
    }

    /**
     * Header names are compared ignoring case, as HTTP header names are case-insensitive; the
     * result is null when the response lacks the header.
     */
    private static String header(Response<?> response, String name) {
        for (Header header : response.headers()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Builds a Retrofit on the stack named INetFactory.OKHTTP, which several tests below use.
     */
    private static Retrofit okhttp(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).callFactory(INetFactory.OKHTTP).build();
    }

    /** An injector that adds a header to every request of its client. */
    private static class BizInjector extends INetInjector {
        @Override
        public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
            // Each request is copied with X-Biz set to navi, which the echo route reflects back.
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Biz", "navi").build()));
        }
    }

    @Test
    public void serviceBuiltWithAnInjectorCallsThroughTheKernelsClient() throws IOException {
        // The echoed X-Biz shows that the client behind callFactoryWithInjector carries the
        // injector's interceptor.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url()).callFactoryWithInjector(new BizInjector()).build();
        assertTrue(call(retrofit).contains("\"X-Biz\":\"navi\""));
    }

    @Test
    public void injectorThatFailsMidwayStillGetsAClientWithWhatItSet() throws IOException {
        // The injector adds its interceptor and then throws; building must not fail, and the
        // client must still carry the interceptor added before the throw.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url()).callFactoryWithInjector(new BizInjector() {
            @Override
            public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
                super.injectOkHttp3Builder(builder);
                throw new IllegalStateException("injector failed");
            }
        }).build();
        assertTrue(call(retrofit).contains("\"X-Biz\":\"navi\""));
    }

    @Test
    public void stackNamesPickTheirFactoryAndAnUnknownNameIsRefused() throws IOException {
        INetFactory factory = RetrofitCallFactorySingleton.getNetFactory();
        // Both the DEFAULT name and a null name must give the same instance as the raw factory for
        // DEFAULT_OKHTTP.
        assertSame(factory.getRawCallFactory(INetFactory.DEFAULT_OKHTTP), RetrofitCallFactorySingleton.getCallFactory(RetrofitCallFactorySingleton.DEFAULT));
        assertSame(factory.getRawCallFactory(INetFactory.DEFAULT_OKHTTP), RetrofitCallFactorySingleton.getCallFactory(null));
        // The OKNV stack reaches the echo server without any X-Biz header.
        assertTrue(call(new Retrofit.Builder().baseUrl(url()).callFactory(INetFactory.OKNV).build()).contains("\"X-Biz\":\"null\""));
        // The long-connection stack goes through the app's tunnel, which no setting opens here.
        try {
            call(new Retrofit.Builder().baseUrl(url()).callFactory(INetFactory.DEFAULT_NVNETWORK).build());
            fail("no long-connection tunnel is set");
        } catch (IOException expected) {
            // The failure comes from executing the call as an IOException with exactly this
            // message, not from building the Retrofit.
            assertEquals("no long-connection network service", expected.getMessage());
        }
        try {
            // A name outside the known stacks, such as cronet, throws IllegalArgumentException
            // from getRawCallFactory.
            factory.getRawCallFactory("cronet");
            fail("an unknown stack name has no factory");
        } catch (IllegalArgumentException expected) {
            assertEquals("key: cronet not supported", expected.getMessage());
        }
    }

    @Test
    public void apiStackSendsTheKernelsHeadersReadsTheBusinessCodeAndKeepsCookies() throws IOException {
        Retrofit retrofit = okhttp(url());
        Response<ResponseBody> first = retrofit.newCall(new Request.Builder().url(url()).build()).execute();
        String body = first.body().string();
        // Only the User-Agent prefix, MApi 1.1 followed by the package name, is checked.
        assertTrue(body, body.contains("\"User-Agent\":\"MApi 1.1 (com.sankuai.meituan "));
        // M-TraceId must consist of digits only.
        assertTrue(body, body.matches(".*\"M-TraceId\":\"\\d+\".*"));
        // The first call carries no cookie, so the server answers it with Set-Cookie.
        assertTrue(body, body.contains("\"Cookie\":\"null\""));
        // {"code":0} is the business code 0, reported offset as the API monitor reports it.
        assertEquals("10000", header(first, "nt_business_code"));
        // A second call on the same Retrofit echoes session=s1, so the cookie from the first
        // response was stored and sent back.
        assertTrue(call(retrofit).contains("\"Cookie\":\"session=s1\""));
    }

    @Test
    public void crawlerFilteredCallThatTheServerForbidsIsMarkedAndItsFlagStaysHome() throws IOException {
        // The request goes to /forbid with the CRAWLER_FILTER header set to true, and the server
        // answers 403.
        Response<ResponseBody> response = okhttp(url()).newCall(new Request.Builder()
                .url(url().replace("/echo", "/forbid")).addHeader(INetFactory.CRAWLER_FILTER, "true").build()).execute();
        assertEquals(403, response.code());
        // A crawler-filtered 403 is marked with its own nt_business_code rather than one derived
        // from a response body.
        assertEquals("8900", header(response, "nt_business_code"));
        // The handler saw no Crawler-Filter header, so the kernel removed the flag before sending.
        assertNull(forbiddenCrawlerHeader);
    }

    @Test
    public void appMockSendsCallsToTheMockServerWithTheirOrigin() throws IOException {
        CIPStorageCenter storage = StorageUtil.getStorageCenter(RuntimeEnvironment.getApplication());
        // The mock switch and host are read from the kernel's storage; the host is set to this
        // server's root.
        storage.setBoolean("app_mock_enable", true);
        storage.setString("app_mock_host", "http://127.0.0.1:" + server.getAddress().getPort());
        String body;
        try {
            // The target is a .invalid host that ordinary DNS cannot resolve, so any body at all
            // shows the call was redirected to the mock host.
            body = okhttp("http://shop.example.invalid:8080/").newCall(new Request.Builder()
                    .url("http://shop.example.invalid:8080/echo").build()).execute().body().string();
        } finally {
            // The switch is turned off in finally, so a failing call does not leave mock routing
            // on for later tests.
            storage.setBoolean("app_mock_enable", false);
        }
        assertTrue(body, body.contains("\"MKOriginHost\":\"shop.example.invalid\""));
        assertTrue(body, body.contains("\"MKOriginPort\":\"8080\""));
    }

    @Test
    public void apiStackResolvesNamesThroughTheHttpDnsService() throws IOException {
        // The httpdns.server property points name resolution at this server's /dns route.
        System.setProperty("httpdns.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/dns");
        String url = "http://shop.example.invalid:" + server.getAddress().getPort() + "/echo";
        String body = okhttp(url).newCall(new Request.Builder().url(url).build()).execute().body().string();
        // Only the start of the echo body is checked, which is enough to show the request arrived.
        assertTrue(body, body.startsWith("{\"code\":0"));
    }

    @Test
    public void gatewayConfigFromHornTurnsTheTraceIdOff() throws Exception {
        // The factory is fetched and the result discarded; only the kernel setup this call
        // triggers matters before the config is put.
        RetrofitCallFactorySingleton.getNetFactory();
        HornConfigs.put("network_tunnel_common_config_v1", "{\"trace_id_switch\":false}");
        try {
            // The config is applied off this thread, so the loop polls up to 50 times at 100 ms
            // intervals, about 5 seconds, until the common config exists with traceIdSwitch false;
            // the assertion then runs in either case.
            for (int i = 0; i < 50 && (TunnelConfig.getCommonConfig() == null || TunnelConfig.getCommonConfig().traceIdSwitch); i++) {
                Thread.sleep(100);
            }
            // With the switch off, no M-TraceId is sent, so the echo shows null.
            assertTrue(call(okhttp(url())).contains("\"M-TraceId\":\"null\""));
        } finally {
            // An empty JSON object is put back in finally, so the switch does not stay off for
            // later tests.
            HornConfigs.put("network_tunnel_common_config_v1", "{}");
        }
    }
}
