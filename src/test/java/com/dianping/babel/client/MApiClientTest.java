/*
 * Drives MApiClient, taken from ClientManager after init with a counting wrapper around
 * NormalMapiService, against an HTTP server on this machine that serves whatever status and answer
 * hold. The wrapper's count of exec calls, checked after each run, tells a network answer from one
 * the client served itself. Between the two cacheable runs the test polls the client's
 * RxDPNetworkCacheService until the entry exists, so the second run cannot race the background
 * write. A third run uses another path with CacheType.DISABLED to produce a failure.
 */
package com.dianping.babel.client;

import android.app.Application;
import android.os.Looper;

import com.dianping.BabelMapiRequest;
import com.dianping.archive.DPObject;
import com.dianping.babel.cache.RxDPNetworkCacheService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.impl.NormalMapiServiceTest;
import com.dianping.dataservice.mapi.impl.NormalMapiServiceTest.Result;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.NormalMapiService;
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
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The babel client over the mapi service, set up through ClientManager: a cacheable request goes
 * to the service once, its answer is cached, and the next one is answered from the client's own
 * cache; a failure reaches the handler with the server's status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MApiClientTest {

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads status and answer while the test thread
     * changes them between requests.
     */
    private volatile int status = 200;
    private volatile byte[] answer;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read once per exchange, so the length sent in the headers matches the bytes written
            // even if the test swaps the answer meanwhile.
            byte[] body = answer;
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

    /**
     * Callbacks reach the handler through the main looper, which Robolectric runs only when idled.
     * So the loop idles it every 10 ms, for at most 10 s, until the handler holds a response, and
     * assertNotNull fails the test on a timeout.
     */
    private Result run(MApiClient client, MApiRequest request) throws InterruptedException {
        Result result = new Result();
        client.exec(request, result);
        long end = System.currentTimeMillis() + 10000;
        while (result.response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result.response);
        return result;
    }

    @Test
    public void cacheableAnswersComeFromTheClientsCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final NormalMapiService mapi = new NormalMapiService(app);
        final AtomicInteger calls = new AtomicInteger();
        // Only exec is counted; execSync and abort pass straight through to the wrapped service.
        MApiService counted = new MApiService() {
            @Override
            public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
                calls.incrementAndGet();
                mapi.exec(request, handler);
            }

            @Override
            public MApiResponse execSync(MApiRequest request) {
                return mapi.execSync(request);
            }

            @Override
            public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean interrupt) {
                mapi.abort(request, handler, interrupt);
            }
        };
        ClientManager.getInstance().init(app, counted);
        MApiClient client = ClientManager.getInstance().getApiClient();

        DPObject deal = new DPObject("Deal").edit().putString("Title", "two for one").build();
        answer = NormalMapiServiceTest.mapiBody(deal.encode());
        // HOURLY makes this answer cacheable; calls is 1 afterwards because it went to the
        // service.
        Result first = run(client, BabelMapiRequest.create(base + "/deal.bin", CacheType.HOURLY, null));
        assertTrue(first.success);
        assertEquals(1, calls.get());

        // The client stores the answer on its own thread; wait until its cache holds it.
        RxDPNetworkCacheService cache = new RxDPNetworkCacheService(app);
        // The key repeats the URL, the GET method and the HOURLY cache type of the request, so it
        // finds the entry that the first run stored.
        com.dianping.babel.Request key = new com.dianping.babel.Request(base + "/deal.bin", "GET", null, 0, null,
                com.dianping.babel.cache.CacheType.HOURLY);
        long end = System.currentTimeMillis() + 10000;
        // toBlocking().first() waits for the cache's first emission; isValid stays false until the
        // stored entry is there, and the loop gives up after 10 s.
        while (!cache.getCache(key).toBlocking().first().isValid() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Result second = run(client, BabelMapiRequest.create(base + "/deal.bin", CacheType.HOURLY, null));
        assertTrue(second.success);
        assertEquals("answered from the client's cache", 1, calls.get());
        assertArrayEquals(deal.encode(), ((DPObject) second.response.result()).encode());

        status = 503;
        answer = new byte[0];
        // A path never requested before, with CacheType.DISABLED, so no stored answer stands in
        // and the 503 with an empty body reaches the handler as a failure.
        Result failed = run(client, BabelMapiRequest.create(base + "/other.bin", CacheType.DISABLED, null));
        assertFalse(failed.success);
        assertEquals(503, failed.response.statusCode());
    }
}
