/*
 * A JDK HttpServer on a free loopback port is created for each test and serves two paths. One
 * echoes the posted body gzipped under a Content-Encoding header, and the other answers 404 with
 * plain text. The tests call HttpRequest's static post and get against these paths and check the
 * Result's HTTP code, its 0 or 1 status, and its body or error message. A separate test walks
 * DefaultRetryStrategy through its delays without using the server.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.app.Application;

import com.sankuai.xm.network.httpurlconnection.retry.DefaultRetryStrategy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's plain HTTP helper against a local server: a posted body arrives, a gzip answer is
 * decoded into the body with status 0, and an error status gives status 1 with the server's text
 * as the error message. The default retry gives three retries, one for each of its delays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back after start to build base. A
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request body is read to its end before the answer is written, so the echo
                // holds the whole posted text.
                byte[] body = readAll(exchange.getRequestBody());
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(("got " + new String(body, "UTF-8")).getBytes("UTF-8"));
                // Closing the gzip stream writes its trailer, and only after that does zipped's
                // size give the full compressed length sent as the content length.
                gzip.close();
                // This header marks the body as gzip. The test expects plain text back, so
                // HttpRequest must decode it.
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                exchange.sendResponseHeaders(200, zipped.size());
                OutputStream out = exchange.getResponseBody();
                out.write(zipped.toByteArray());
                out.close();
            }
        });
        server.createContext("/missing", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] text = "no such thing".getBytes("UTF-8");
                // Declaring the text's exact length along with 404 lets the client read it whole
                // as the error body.
                exchange.sendResponseHeaders(404, text.length);
                OutputStream out = exchange.getResponseBody();
                out.write(text);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stopping with a delay of 0 shuts the server down at once, without waiting for open
        // exchanges.
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read blocks until data arrives and returns -1 at the end of the stream, which ends the
        // loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void postedBodyAndGzipAnswer() throws Exception {
        // The server prefixes its answer with "got ", so the expected body proves both that the
        // JSON arrived and that the gzip answer was decoded.
        HttpRequest.Result result = HttpRequest.post(base + "/echo", "{\"a\":1}", null, 5000, 5000);

        assertEquals(200, result.getStatusCode());
        assertEquals(0, result.getStatus());
        assertEquals("got {\"a\":1}", result.getBody());
    }

    @Test
    public void errorStatusGivesTheServerTextAsError() throws Exception {
        HttpRequest.Result result = HttpRequest.get(base + "/missing", null, 5000, 5000);

        assertEquals(404, result.getStatusCode());
        assertEquals(1, result.getStatus());
        assertEquals("no such thing", result.getErrorMessage());
    }

    @Test
    public void defaultRetryUsesEachDelayOnce() {
        DefaultRetryStrategy retry = new DefaultRetryStrategy();
        // Each pass needs a retry to be available and the next delay to follow in order: 500,
        // 1000, then 1500 ms. A fourth retry is refused.
        for (long delay : new long[]{500L, 1000L, 1500L}) {
            assertTrue(retry.hasNextRetry());
            assertEquals(delay, retry.getRetryDelay());
        }
        assertFalse(retry.hasNextRetry());
    }
}
