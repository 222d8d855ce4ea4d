/*
 * Points the config SDK at a local server that fails every request with status 500, and counts
 * each request. A value for "greeting" is stored on the device before a callback is registered and
 * Horn is started. The callback must receive the stored value with the enable flag true, and the
 * count shows the fetch was tried rather than skipped.
 */
package com.meituan.android.common.horn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.common.horn2.HornConfigs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * When the config server fails, a registered config is answered from what this device stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HornFetchFailureTest {

    private HttpServer server;
    /**
     * Incremented on the server's handler thread and read on the test thread, so it is atomic.
     */
    private final AtomicInteger asked = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // A system property is JVM-wide, so it is set before Horn.init reads it and cleared in
        // tearDown.
        System.setProperty(HornConfiguration.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty(HornConfiguration.SERVER_PROPERTY);
        server.stop(0);
    }

    @Test
    public void aFailedFetchAnswersFromTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The stored value exists before registration, so it is there to answer with once the
        // fetch fails.
        HornConfigs.put("greeting", "{\"text\":\"stored\"}");
        final String[] heard = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Horn.register("greeting", new HornCallback() {
            @Override
            public void onChanged(boolean enable, String result) {
                heard[0] = enable + ":" + result;
                latch.countDown();
            }
        });
        // Device level 6 is the value the other Horn test uses so that the first batch goes out at
        // once.
        Horn.init(app, new HornConfiguration() {
            @Override
            public int getDeviceLevel() {
                return 6;
            }
        });

        // The callback can come only after the failed request, so the wait allows up to 20
        // seconds.
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        // The exact stored text comes through with enable true, so the store's value was delivered
        // and not an empty result.
        assertEquals("true:{\"text\":\"stored\"}", heard[0]);
        assertTrue(asked.get() > 0);
    }
}
