/*
 * Starts a local HTTP server on a port the OS picks, which counts every request to /api/hello and
 * answers "hello". It then builds a Retrofit client whose only interceptor is a TrafficInterceptor
 * with a 60-second strategy. The strategy lists base + "api/", a prefix of the called URL. The
 * first call must reach the server. The second call, inside the interval, must come back with
 * TooFrequentResponse.TOO_FREQUENT_CODE while the hit count stays at 1. The server is created in
 * setUp and stopped in tearDown around each test.
 */
package com.sankuai.meituan.trafficcontroller;

import android.app.Application;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.trafficcontroller.bean.TrafficStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * A retrofit2 API call through the traffic interceptor: within a strategy's interval the second
 * call to a throttled URL never reaches the server and gets the too-frequent answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrafficInterceptorTest {

    /**
     * The relative path resolves against the base URL to /api/hello, the context the server
     * handles.
     */
    interface Api {
        @GET("api/hello")
        Call<ResponseBody> hello();
    }

    private HttpServer server;
    /**
     * Atomic because the handler increments it on the server's dispatch thread while the test
     * reads it on its own.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port, read back when the base URL is built; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/hello", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = "hello".getBytes("UTF-8");
                // The declared length must equal the bytes written: "hello" in UTF-8 is 5 bytes.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                // Closing the body stream completes the exchange so the client's call can return.
                out.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void secondCallWithinIntervalIsThrottled() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        TrafficInterceptor interceptor = new TrafficInterceptor();
        TrafficStrategy strategy = new TrafficStrategy();
        strategy.urls = Collections.singletonList(base + "api/");
        strategy.timeInterval = 60_000L;
        // The strategy has to be on the interceptor's manager before the first call, or nothing is
        // throttled.
        interceptor.getTrafficManager().setStrategy(strategy);
        Api api = new Retrofit.Builder()
                .baseUrl(base)
                .callFactory(UrlConnectionCallFactory.create())
                .addInterceptor(interceptor)
                .build()
                .create(Api.class);

        Response<ResponseBody> first = api.hello().execute();
        assertEquals(200, first.code());
        assertEquals("hello", first.body().string());

        // Expected to be answered by the interceptor itself, without a network round trip.
        Response<ResponseBody> second = api.hello().execute();
        assertEquals(TooFrequentResponse.TOO_FREQUENT_CODE, second.code());
        // A count of 1 shows the throttled call never reached the server.
        assertEquals(1, hits.get());
    }
}
