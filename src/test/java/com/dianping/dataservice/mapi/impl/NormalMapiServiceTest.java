/*
 * Tests NormalMapiService against a local HttpServer whose answer each test sets through fields:
 * the status, the body, extra headers, and a 300 ms delay for /slow paths. The server counts
 * exchanges in hits and records each request's If-None-Match header. mapiBody encodes an archive
 * the way the server sends it, and it and Result are also used by the other mapi tests. run()
 * executes a request and idles the main looper until the Result holds a response. waitForEntry
 * polls the cache database until the service's background write is done, so a following cached
 * read does not race it.
 */
package com.dianping.dataservice.mapi.impl;

import android.app.Application;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.cache.impl.CacheDBOperateImpl;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mapi service against an HTTP server on this machine that answers in the mapi protocol
 * (encrypted, gzipped archives): the decoded answer, the server's message on a 4xx, a plain
 * server error, and the cache types (a fresh NORMAL entry answers without the network, a CRITICAL
 * request falls back to its entry when the server fails, an expired SERVICE entry is revalidated by
 * its etag).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalMapiServiceTest {

    private HttpServer server;
    /**
     * Counts exchanges, which lets a test tell a network answer from one served by the cache.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile int status = 200;
    private volatile byte[] answer;
    /**
     * Replayed onto every answer until a test changes the map; the handler clears the response
     * headers first.
     */
    private final Map<String, String> answerHeaders = new ConcurrentHashMap<>();
    /**
     * The If-None-Match header of the latest request, or null when that request sent none.
     */
    private volatile String ifNoneMatch;
    private String base;

    /** A body as the server sends it: the archive gzipped and encrypted. */
    /** An archive as the mapi server sends it: gzipped, then wrapped in the protocol's form streams. */
    public static byte[] mapiBody(byte[] archive) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(archive);
        }
        final byte[] zipped = gz.toByteArray();
        // The form stream's source is the gzipped bytes; reading through wrapFormStreams yields
        // the bytes the service expects on the wire.
        InputStream wrapped = MapiProtocol.wrapFormStreams(new MApiFormInputStream() {
            @Override
            protected InputStream openSource() {
                return new ByteArrayInputStream(zipped);
            }
        });
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Copies the wrapped stream out 1 KB at a time until read returns no more bytes.
        for (int n; (n = wrapped.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // /slow paths wait 300 ms before answering, which leaves the abort test time to cancel
            // first.
            if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignore) {
                }
            }
            ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
            // Clearing first keeps headers from an earlier answer off this one.
            exchange.getResponseHeaders().clear();
            for (Map.Entry<String, String> header : answerHeaders.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            byte[] body = answer;
            // The length is taken from the body read once above, so it matches the bytes written.
            exchange.sendResponseHeaders(status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Records the answer a mapi request's handler gets. */
    public static class Result implements RequestHandler<MApiRequest, MApiResponse> {
        /**
         * response doubles as the done flag the polling loops wait for. onSuccess writes success
         * before response, and both are volatile, so a poller that sees the response also sees
         * success.
         */
        public volatile MApiResponse response;
        public volatile boolean success;

        @Override
        public void onSuccess(MApiRequest request, MApiResponse response) {
            success = true;
            this.response = response;
        }

        @Override
        public void onFailure(MApiRequest request, MApiResponse response) {
            // A failure leaves success false and only records the response.
            this.response = response;
        }
    }

    private Result run(NormalMapiService service, String path, CacheType type) throws InterruptedException {
        // Every request built here is a GET with no parameters.
        return run(service, new BasicMApiRequest(base + path, "GET", null, type, false, null));
    }

    private Result run(NormalMapiService service, MApiRequest request) throws InterruptedException {
        Result result = new Result();
        service.exec(request, result);
        long end = System.currentTimeMillis() + 10000;
        while (result.response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The URL in the message names the request that timed out.
        assertNotNull("no answer for " + request.url(), result.response);
        return result;
    }

    @Test
    public void answersAreDecodedAndErrorsReachTheHandler() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        DPObject shop = new DPObject("Shop").edit().putInt("Id", 7).putString("Name", "corner").build();
        answer = mapiBody(shop.encode());
        Result ok = run(service, "/shop.bin", CacheType.DISABLED);
        assertTrue(ok.success);
        assertEquals(200, ok.response.statusCode());
        assertArrayEquals(shop.encode(), ((DPObject) ok.response.result()).encode());

        status = 400;
        answer = mapiBody(new DPObject("SimpleMsg").edit().putString("Title", "sorry")
                .putString("Content", "no such shop").build().encode());
        Result refused = run(service, "/shop.bin", CacheType.DISABLED);
        assertFalse(refused.success);
        assertEquals(400, refused.response.statusCode());
        // A 4xx answer in the mapi encoding comes back as a SimpleMsg error.
        assertEquals("no such shop", ((SimpleMsg) refused.response.error()).content());

        status = 502;
        // A plain-text body, not in the mapi encoding; assertSame below checks that the handler
        // gets the shared ERROR_SERVER object.
        answer = "bad gateway".getBytes("UTF-8");
        Result failed = run(service, "/shop.bin", CacheType.DISABLED);
        assertFalse(failed.success);
        assertEquals(502, failed.response.statusCode());
        assertSame(BasicMApiResponse.ERROR_SERVER, failed.response.error());
    }

    @Test
    public void cacheTypesAreHonoured() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        DPObject list = new DPObject("List").edit().putInt("Count", 3).build();
        answer = mapiBody(list.encode());

        // The first NORMAL request has no entry yet, so it reaches the server.
        assertTrue(run(service, "/list.bin", CacheType.NORMAL).success);
        assertEquals(1, hits.get());
        // NORMAL rows are looked up in table c1, keyed by the full URL.
        waitForEntry("c1", base + "/list.bin");
        Result cached = run(service, "/list.bin", CacheType.NORMAL);
        assertTrue(cached.success);
        assertTrue(((BasicMApiResponse) cached.response).isCache());
        assertArrayEquals(list.encode(), ((DPObject) cached.response.result()).encode());
        assertEquals("a fresh NORMAL entry answers without the network", 1, hits.get());

        // CRITICAL asks the server even though a NORMAL entry exists, raising hits to 2; its row
        // goes to table c0.
        assertTrue(run(service, "/list.bin", CacheType.CRITICAL).success);
        assertEquals("CRITICAL goes to the network first", 2, hits.get());
        waitForEntry("c0", base + "/list.bin");
        status = 500;
        answer = new byte[0];
        // hits reaching 3 shows that the server was asked before the stored entry answered.
        Result fallback = run(service, "/list.bin", CacheType.CRITICAL);
        assertEquals(3, hits.get());
        assertTrue("a failed CRITICAL request is answered from its entry", fallback.success);
        assertTrue(((BasicMApiResponse) fallback.response).isCache());

        // DISABLED ignores the stored entry, so the 500 reaches the handler.
        Result uncached = run(service, "/list.bin", CacheType.DISABLED);
        assertFalse(uncached.success);
        assertEquals(500, uncached.response.statusCode());
    }

    @Test
    public void aLongStringAnswerIsDecodedWhole() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        // 70000 chars, more than an unsigned 16-bit length can hold; each 'x' is one UTF-8 byte,
        // so bytes also has 70000 entries.
        char[] text = new char[70000];
        Arrays.fill(text, 'x');
        byte[] bytes = new String(text).getBytes("UTF-8");
        // The archive is built by hand: a one-byte tag 'B', a 4-byte big-endian length
        // (ByteBuffer's default order), then the text, 5 + 70000 = 70005 bytes in all.
        answer = mapiBody(ByteBuffer.allocate(5 + bytes.length).put((byte) 'B').putInt(bytes.length).put(bytes).array());
        Result ok = run(service, "/text.bin", CacheType.DISABLED);
        assertTrue(ok.success);
        assertEquals(text.length, ((String) ok.response.result()).length());
    }

    @Test
    public void aFailedCriticalRequestWithoutEntryRunsAgain() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        status = 500;
        answer = new byte[0];
        // One request instance, run twice below.
        MApiRequest request = new BasicMApiRequest(base + "/fresh.bin", "GET", null, CacheType.CRITICAL, false, null);
        assertFalse(run(service, request).success);

        // The failed run is gone, so the same request instance runs again.
        status = 200;
        answer = mapiBody(new DPObject("Fresh").edit().putInt("Id", 2).build().encode());
        assertTrue(run(service, request).success);
    }

    @Test
    public void serviceCacheRevalidatesAnExpiredEntryByItsEtag() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        DPObject menu = new DPObject("Menu").edit().putString("Name", "lunch").build();
        answer = mapiBody(menu.encode());
        // Cache-Policy 0 and ETag v1 stay in answerHeaders for the second answer as well.
        answerHeaders.put("Cache-Policy", "0");
        answerHeaders.put("ETag", "v1");
        assertTrue(run(service, "/menu.bin", CacheType.SERVICE).success);
        assertEquals(1, hits.get());
        // The first request had no entry, so it sent no If-None-Match.
        assertNull(ifNoneMatch);
        // SERVICE rows are looked up in table c2.
        waitForEntry("c2", base + "/menu.bin");

        // The entry expired at once (Cache-Policy 0): the server is asked whether it changed, and
        // "Cache-Hit: true" keeps the stored body.
        answer = new byte[0];
        answerHeaders.put("Cache-Hit", "true");
        // Lets a few milliseconds pass after the entry was stored, before the next request.
        Thread.sleep(5);
        Result revalidated = run(service, "/menu.bin", CacheType.SERVICE);
        assertEquals(2, hits.get());
        // The etag from the first answer is sent back to the server.
        assertEquals("v1", ifNoneMatch);
        assertTrue(revalidated.success);
        // The empty second body is not what the handler gets; the stored body answers instead.
        assertArrayEquals(menu.encode(), ((DPObject) revalidated.response.result()).encode());
    }

    @Test
    public void anAbortedRequestGetsNoAnswer() throws Exception {
        NormalMapiService service = new NormalMapiService(RuntimeEnvironment.getApplication());
        answer = mapiBody(new DPObject("Slow").edit().putInt("Id", 1).build().encode());
        Result aborted = new Result();
        MApiRequest request = new BasicMApiRequest(base + "/slow.bin", "GET", null, CacheType.DISABLED, false, null);
        service.exec(request, aborted);
        // Aborted right after exec, while the server is still in its 300 ms wait for /slow;
        // interrupt is true.
        service.abort(request, aborted, true);
        // Waits the full second instead of stopping at a response, idling the looper, so any late
        // callback has time to arrive.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(aborted.response);

        // The same request instance runs again once the aborted run is gone.
        Result again = new Result();
        // A fresh Result keeps this run apart from the aborted one.
        service.exec(request, again);
        end = System.currentTimeMillis() + 10000;
        while (again.response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(again.success);
    }

    /** The service stores a decoded answer on its own thread; waits for the row. */
    private void waitForEntry(String table, String key) throws InterruptedException {
        // A new DPCacheDatabaseHelper opens the service's cache database directly; table names the
        // table for the cache type being checked.
        CacheDBOperateImpl db = new CacheDBOperateImpl(new DPCacheDatabaseHelper(RuntimeEnvironment.getApplication()), table);
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for at most 10 s; get returns null until the row exists.
        while (db.get(key) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull("no cache entry for " + key, db.get(key));
    }
}
