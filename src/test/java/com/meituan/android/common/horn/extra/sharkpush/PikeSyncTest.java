/*
 * Checks Horn's push-driven refresh end to end, with a local HTTP server answering Horn's merged
 * pull and a PikeServer that records the frames the client sends and delivers pushes to it. setUp
 * starts the HTTP server on a free port and points Horn at it through a system property, and this
 * must happen before the test calls Horn.init; tearDown undoes both. The test waits for the first
 * delivery of greeting and checks that the topic was subscribed. It then pushes release version 2
 * and expects a second delivery built from the version the next pull carried, followed by a reply
 * frame to the push.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.sdk.pike.PikeServer;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.extra.sync.ISyncService;
import com.meituan.android.common.horn2.HornConfigs;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Horn's push sync as a host app configures it (its sync service the pike client's): a config
 * registered for sync is fetched once its topic is synced on the pike server, and a version pushed
 * on the topic has it fetched again, after which the push is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PikeSyncTest {

    /**
     * Bound in setUp to a port the OS picks; the actual port is read back when the server property
     * is set.
     */
    private HttpServer hornServer;
    private PikeServer pikeServer;
    /**
     * Every pull request body the handler saw, in order. It is a copy-on-write list because the
     * handler runs on the server's dispatch thread while the test thread reads it.
     */
    private final List<String> merged = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        hornServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers each pull with the greeting config at the version the request carries, so the
        // pull after the push can be told apart by its v2 text.
        hornServer.createContext("/horn/pull/merge", exchange -> {
            byte[] body;
            try {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                merged.add(request.toString());
                // the server's config is at version 2 once the push told of it
                int version = request.getJSONObject("greeting").optInt("configVersion", 1);
                // For configVersion 2 this builds customer {"text":"v2"} and horn {"version":2},
                // each stored as a JSON string inside data.
                JSONObject data = new JSONObject()
                        .put("customer", "{\"text\":\"v" + version + "\"}")
                        .put("horn", new JSONObject().put("version", version).toString());
                body = new JSONObject().put("greeting", new JSONObject().put("etag", "e").put("data", data))
                        .toString().getBytes("UTF-8");
            } catch (org.json.JSONException e) {
                // The handler may only throw IOException, so a JSON error is wrapped and fails the
                // exchange.
                throw new java.io.IOException(e);
            }
            // The exact body length is sent as the content length before the body is written, and
            // try-with-resources closes the stream to finish the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        hornServer.start();
        // Set before Horn.init so that Horn's pull goes to this server.
        System.setProperty(HornConfiguration.SERVER_PROPERTY, "http://127.0.0.1:" + hornServer.getAddress().getPort());

        pikeServer = new PikeServer();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that later tests are not pointed at the stopped server.
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
        hornServer.stop(0);
        pikeServer.close();
    }

    @Test
    public void aPushedVersionHasTheConfigFetchedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Horn's own switches: "greeting" is synced, and the pull goes over HTTP, not the shark tunnel
        HornConfigs.put("horn_refactor", "{\"sync_configs\":[\"greeting\"],\"horn3UseShark\":false}");
        // The callback may run off the test thread, so results go through a blocking queue. The
        // test polls it with a timeout, and poll returns null on timeout, which fails the
        // assertion.
        final BlockingQueue<String> delivered = new LinkedBlockingQueue<>();
        Horn.register("greeting", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                delivered.add(result);
            }
        });
        Horn.init(app, new HornConfiguration() {
            @Override
            public int getDeviceLevel() {
                return 6;
            }

            @Override
            public ISyncService syncService() {
                return PikeSyncService.getInstance();
            }
        });

        // On failure, the message lists the pull requests seen so far.
        assertEquals(merged.toString(), "{\"text\":\"v1\"}", delivered.poll(20, TimeUnit.SECONDS));
        assertTrue(pikeServer.received.contains("101 {\"b\":\"horn_push\",\"t\":\"greeting\",\"o\":0,\"a\":0}"));

        JSONObject push = new JSONObject().put("b", "horn_push").put("m", "m-1").put("tp", "greeting").put("ao", 1);
        // The push names message m-1 and topic greeting, and its payload gives release version 2,
        // which the handler later echoes back as the v2 text.
        pikeServer.send(104, 0, push.toString(), "{\"message\":{\"releaseVersion\":2}}".getBytes("UTF-8"));

        assertEquals("{\"text\":\"v2\"}", delivered.poll(20, TimeUnit.SECONDS));
        // The newest pull carried configVersion 2, which shows the pushed version reached the
        // request.
        assertEquals(2, new JSONObject(merged.get(merged.size() - 1)).getJSONObject("greeting").getInt("configVersion"));
        // Waits for the reply to the push, which carries the push's m value m-1.
        assertTrue(pikeServer.awaitReceived("37 {\"m\":\"m-1\",\"s\":1,\"b\":\"horn_push\"}"));
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // With a non-empty buffer, read returns at least one byte or -1 at end of stream, so the
        // loop stops only at the end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
