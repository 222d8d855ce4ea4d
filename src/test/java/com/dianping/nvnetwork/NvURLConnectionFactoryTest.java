/*
 * Exercises NvURLConnectionFactory against process-wide switches: the debug flag in NVGlobal and
 * the mock settings in the RxNVNetworkMockInterceptor singleton. The test turns the mock on before
 * debug so that one URL can be checked in both states, and tearDown puts every switch back.
 */
package com.dianping.nvnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLConnection;

/**
 * In a debug build with the network mock on, a connection opens to the mock host, the original
 * host in its MKOriginHost header; otherwise to the URL itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NvURLConnectionFactoryTest {

    /**
     * Without this reset, the redirect would still be on for later tests in the same JVM.
     */
    @After
    public void tearDown() {
        NVGlobal.setDebug(false);
        RxNVNetworkMockInterceptor.getInstance().setMockEnabled(false, false);
        RxNVNetworkMockInterceptor.getInstance().setMockData(null);
    }

    @Test
    public void debugMockRedirectsToMockHost() throws Exception {
        RxNVNetworkMockInterceptor.getInstance().setMockEnabled(true, true);
        RxNVNetworkMockInterceptor.getInstance().setMockData("http://127.0.0.1:8080");

        // The mock is on but debug is still off, so the URL is left as given.
        URLConnection plain = NvURLConnectionFactory.openConnection("http://shop.example/a?b=1");
        assertEquals("http://shop.example/a?b=1", plain.getURL().toString());

        NVGlobal.setDebug(true);
        URLConnection mocked = NvURLConnectionFactory.openConnection("http://shop.example/a?b=1");
        // Only the scheme, host and port are swapped; the path and query /a?b=1 are kept.
        assertEquals("http://127.0.0.1:8080/a?b=1", mocked.getURL().toString());
        assertEquals("http://shop.example", mocked.getRequestProperty("MKOriginHost"));
        assertNull(NvURLConnectionFactory.openConnection((String) null));
    }
}
