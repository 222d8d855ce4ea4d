/*
 * A loopback HttpServer answers every path with "got " plus the request body, using status 500 for
 * /fail and 200 for anything else. Before each test, setUp builds a NetClient from factory type 2
 * and initialises it with a default Config. One test adds an interceptor that rewrites the request
 * body before sending and upper-cases the response body afterwards, then runs the call
 * synchronously. The other enqueues a call to /fail and waits on a latch for the callback.
 */
package com.sankuai.xm.network.net.shark;

import android.app.Application;

import com.sankuai.xm.network.SDKNetClientFactory;
import com.sankuai.xm.network.net.NetClient;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The HTTP scheduler's Shark client (factory type 2) over the network engine, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkClientTest {

    private HttpServer server;
    private String url;
    private NetClient client;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" catches every path, so /echo and /fail share this handler and differ
        // only in status.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reading byte by byte until -1 drains the whole body before the response headers are
            // sent.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            byte[] answer = ("got " + body.toString("UTF-8")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            // Closing the exchange ends the response, so the client's read of the body finishes.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        client = new SDKNetClientFactory().createClient(2);
        // init takes the application context and a Config. A builder with nothing set supplies the
        // defaults that both tests run on.
        client.init(RuntimeEnvironment.getApplication(), new com.sankuai.xm.network.net.config.Config.Builder().build());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private NetRequest post(String path, String body) {
        NetRequest request = new NetRequest();
        request.setUrl(url + path);
        // Every request uses request type 1 and an empty header map, so requests vary only in path
        // and body.
        request.setRequestType(1);
        request.setHeaders(new HashMap<String, String>());
        request.setBody(body);
        return request;
    }

    @Test
    public void postGoesThroughTheClientsInterceptorsBothWays() throws Exception {
        client.addInterceptor(new NetClient.NetInterceptor() {
            @Override
            public NetRequest interceptRequest(NetRequest request) {
                // The request interceptor runs before sending, so the server sees "order+signed"
                // and answers "got order+signed". The response interceptor then upper-cases that
                // answer, which gives the expected "GOT ORDER+SIGNED".
                request.setBody(request.getBody() + "+signed");
                return request;
            }

            @Override
            public NetResponse interceptResponse(NetRequest request, NetResponse response) {
                response.setBody(response.getBody().toUpperCase());
                return response;
            }
        });
        NetResponse response = client.newCall(post("/echo", "order")).execute();
        assertEquals(200, response.getStatusCode());
        assertEquals("GOT ORDER+SIGNED", response.getBody());
    }

    @Test
    public void aFailedAnswerReachesTheCallbackAsAnError() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The reference starts out holding a non-null Throwable, so assertNull passes only if
        // onError ran and stored a null throwable. A call to onResponse would leave the initial
        // value in place.
        AtomicReference<Throwable> error = new AtomicReference<>(new Throwable());
        client.newCall(post("/fail", "x")).enqueue(new NetClient.NetCallback() {
            @Override
            public NetResponse onResponse(NetResponse response) {
                done.countDown();
                return response;
            }

            @Override
            public NetRequest onError(NetRequest request, Throwable throwable) {
                error.set(throwable);
                done.countDown();
                return request;
            }
        });
        // The answer comes back through a callback after enqueue, so the latch waits up to ten
        // seconds for either callback before the error is checked.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNull(error.get());
    }
}
