package com.meituan.android.common.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The config SDK as the app's parts and its Horn init task call it: configs registered before the
 * start are fetched in one batch from the config server, stored, and handed to their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HornTest {

    private HttpServer server;
    private final Map<String, String> posted = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hornNew", exchange -> {
            byte[] body;
            try {
                body = answer(read(exchange.getRequestBody()), exchange.getRequestURI().getRawQuery());
            } catch (org.json.JSONException e) {
                throw new java.io.IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty(HornConfiguration.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void registeredConfigsAreFetchedStoredAndDelivered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Map<String, String> delivered = new ConcurrentHashMap<>();
        final CountDownLatch latch = new CountDownLatch(2);
        HornCallback greeting = new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                delivered.put("greeting", enable + ":" + result);
                latch.countDown();
            }
        };
        HornCallback missing = new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                delivered.put("missing", enable + ":" + result);
                latch.countDown();
            }
        };
        // As the Horn init task does on a beta build: this config comes from the test environment.
        Horn.debug(app, "greeting", true);
        Horn.register("greeting", greeting);
        Horn.register("missing", missing);
        // Registered before the start, as the app's parts do; the first batch goes out at once on
        // the highest device level.
        Horn.init(app, new HornConfiguration() {
            @Override
            public int getDeviceLevel() {
                return 6;
            }
        });

        assertTrue(latch.await(20, TimeUnit.SECONDS));
        assertEquals("true:{\"text\":\"hello\"}", delivered.get("greeting"));
        // A config the server leaves out is answered from this device's store, which has none.
        assertEquals("true:", delivered.get("missing"));
        JSONObject body = new JSONObject(posted.get("body"));
        assertTrue(new JSONObject(body.getString("greeting")).getString("query").endsWith("os=android_test"));
        assertTrue(new JSONObject(body.getString("missing")).getString("query").endsWith("os=android"));
        assertTrue(posted.get("query").contains("packageName=" + app.getPackageName()));
        // Stored: a later read off the main thread finds it without the server.
        String[] cached = new String[1];
        Thread reader = new Thread(() -> cached[0] = Horn.accessCache("greeting"));
        reader.start();
        reader.join();
        assertEquals("{\"text\":\"hello\"}", cached[0]);
    }

    private byte[] answer(String requestBody, String query) throws org.json.JSONException, java.io.IOException {
        JSONObject request = new JSONObject(requestBody);
        posted.put("body", requestBody);
        posted.put("query", query);
        // The server answers the configs it knows; "missing" is not among them.
        JSONObject answer = new JSONObject();
        if (request.has("greeting")) {
            JSONObject data = new JSONObject()
                    .put("customer", "{\"text\":\"hello\"}")
                    .put("horn", new JSONObject().put("version", 7).toString());
            answer.put("greeting", new JSONObject().put("etag", "e7").put("data", data.toString()).toString());
        }
        return answer.toString().getBytes("UTF-8");
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
