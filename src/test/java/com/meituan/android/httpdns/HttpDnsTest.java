/*
 * setUp starts a JDK HttpServer on a free loopback port and points the httpdns.server property at
 * its /dns path. Its handler records each host asked for in asked, and that list is how the test
 * counts queries to the service. It answers api.example with a success body and every other host
 * with a fail body. tearDown stops the server and clears the property, so every test gets its own
 * server and port.
 */
package com.meituan.android.httpdns;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The resolver as the dynamic loader builds it (its hosts allowed): an allowed host is asked of the
 * HTTP DNS service on this machine (the setting httpdns.server) and its answer is kept until the
 * ttl runs out; a host the service can't answer goes to the system resolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsTest {

    private HttpServer server;
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the property is set. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dns", exchange -> {
            // The query is expected to be exactly "dm=<host>". Only the prefix is cut off, so
            // "dm=api.example" gives "api.example", while any further parameter would stay in the
            // host string.
            String host = exchange.getRequestURI().getQuery().substring("dm=".length());
            asked.add(host);
            String body = "api.example".equals(host)
                    ? "{\"state\":\"success\",\"domain\":\"api.example\",\"ttl\":60,\"ipv4\":[\"10.1.2.3\"],\"ipv6\":[\"fd00::3\"]}"
                    : "{\"state\":\"fail\",\"detail\":\"unknown domain\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Headers carrying the exact length must go out before the body. Closing the body
            // stream in the try block then completes the exchange.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty("httpdns.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/dns");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("httpdns.server");
    }

    @Test
    public void allowedHostsResolveThroughTheServiceAndOthersThroughTheSystem() throws Exception {
        HttpDns dns = new HttpDns.Builder()
                .setDnsAdopter(new DefaultDnsAdopter(Arrays.asList("api.example", "localhost")))
                .build(RuntimeEnvironment.getApplication());

        List<InetAddress> addresses = dns.lookup("api.example");
        assertFalse(addresses.isEmpty());
        for (InetAddress address : addresses) {
            assertEquals("api.example", address.getHostName());
            // getHostAddress prints IPv6 in full, uncompressed form, so the answer "fd00::3" comes
            // back as "fd00:0:0:0:0:0:0:3". The message argument shows the address whenever the
            // check fails.
            assertTrue(address.getHostAddress(), Arrays.asList("10.1.2.3", "fd00:0:0:0:0:0:0:3").contains(address.getHostAddress()));
        }
        // A second lookup inside the 60-second ttl must be answered from the kept result; asked
        // still holds a single entry.
        dns.lookup("api.example");
        assertEquals("answer kept for its ttl", Arrays.asList("api.example"), asked);

        // localhost is allowed, so it is first asked of the service, which grows asked. The
        // service answers fail, and the loopback address then comes from the system resolver.
        assertTrue(dns.lookup("localhost").get(0).isLoopbackAddress());
        assertEquals(Arrays.asList("api.example", "localhost"), asked);
    }
}
