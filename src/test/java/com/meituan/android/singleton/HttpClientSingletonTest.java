/*
 * Tests the Apache client behind the fingerprint singleton against a local server. setUp registers
 * the application with the singleton holder and starts a JDK HttpServer on loopback with an
 * "/echo" handler; tearDown stops it. The handler answers 201 with an X-Echo header and a body
 * joining the request method, request body and X-Key header, so one response shows whether method,
 * entity and headers all crossed. The test posts through the client for DEFAULT_KEY, then expects
 * another key, "Default", to throw IllegalArgumentException.
 */
package com.meituan.android.singleton;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The Apache client that the fingerprint singleton is built with: a request goes out through the
 * app's "defaultokhttp" call factory (to a server on this machine) and its answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientSingletonTest {

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ApplicationSingleton.setApplication(RuntimeEnvironment.getApplication());
        // Port 0 picks a free port; a backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] in = new byte[64];
            // One read into 64 bytes; "a=1" fits. At end of stream n is -1, and Math.max turns
            // that into an empty string, not an exception.
            int n = exchange.getRequestBody().read(in);
            byte[] body = (exchange.getRequestMethod() + " " + new String(in, 0, Math.max(n, 0), StandardCharsets.UTF_8)
                    + " " + exchange.getRequestHeaders().getFirst("X-Key")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Echo", "1");
            // The length is declared before writing and equals body.length, so the client reads
            // exactly the joined text.
            exchange.sendResponseHeaders(201, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void defaultClientSendsThroughTheAppCallFactory() throws Exception {
        HttpPost post = new HttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        post.setHeader("X-Key", "k1");
        post.setEntity(new StringEntity("a=1"));

        HttpResponse response = HttpClientSingleton.getHttpClient(HttpClientSingleton.DEFAULT_KEY).execute(post);

        assertEquals(201, response.getStatusLine().getStatusCode());
        assertEquals("1", response.getFirstHeader("X-Echo").getValue());
        // The body is method, body and header separated by spaces, so "POST a=1 k1" proves all
        // three arrived.
        assertEquals("POST a=1 k1", EntityUtils.toString(response.getEntity()));
        try {
            // Any key but DEFAULT_KEY must throw; fail() catches a call that returns instead.
            HttpClientSingleton.getHttpClient("Default");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
