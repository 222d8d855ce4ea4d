/*
 * Tests GeocodeSearchImpl against a local HTTP server from the JDK. setUp starts the server on a
 * free loopback port and points the map.search.server system property at it. Every request's URI
 * and X-INFO header are logged, and each request is answered with the JSON in answer, always with
 * HTTP 200. Any error therefore comes only from the status field in the body. The tests cover
 * forward geocoding, the error path, how the reverse-geocode location is formatted under a comma
 * locale, and the async call, whose listener the main looper drives. tearDown clears the property
 * and stops the server.
 */
package com.sankuai.meituan.mapsdk.internal;

import android.app.Application;
import android.os.Looper;

import com.meituan.android.singleton.ApplicationSingleton;
import com.sankuai.meituan.mapsdk.search.core.LatLngPoint;
import com.sankuai.meituan.mapsdk.search.core.MTMapException;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeResult;
import com.sankuai.meituan.mapsdk.search.geocode.GeocodeSearch;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeQuery;
import com.sankuai.meituan.mapsdk.search.geocode.ReGeocodeResult;
import com.sun.net.httpserver.HttpServer;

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
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The geocode search asks the server that the setting map.search.server points at, with the
 * query's fields as parameters and the map key turned into the auth headers, and parses its answer;
 * a server status other than 200 reaches the caller as an MTMapException with the SDK's code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeocodeSearchTest {

    /**
     * Started anew for each test in setUp.
     */
    private HttpServer server;
    /**
     * The server's handler threads append to these lists while the test thread reads them, so
     * copy-on-write lists are used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * String.valueOf turns a missing header into the text "null".
     */
    private final List<String> infoHeaders = new CopyOnWriteArrayList<>();
    /**
     * Set by the test thread before each search and read on a server thread, hence volatile. It
     * must not be null when a request arrives, or the handler fails.
     */
    private volatile String answer;

    @Before
    public void setUp() throws Exception {
        // The app sets its application at start, before any service asks for the network kernel.
        ApplicationSingleton.setApplication(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, read back below through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so both /v1/location/geo and /v1/location/regeo land
        // here.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            infoHeaders.add(String.valueOf(exchange.getRequestHeaders().getFirst("X-INFO")));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The exact body length is sent as the Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The search reads its server base URL from this property.
        System.setProperty("map.search.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Clearing the property keeps other tests from reaching a server that has been stopped.
        System.clearProperty("map.search.server");
        // Stop at once, with no grace period.
        server.stop(0);
    }

    @Test
    public void geocodeAsksTheServerAndParsesTheAnswer() throws Exception {
        // The location is "longitude,latitude", so 116.397 should become the longitude and 39.909
        // the latitude.
        answer = "{\"status\":200,\"result\":[{\"location\":\"116.397,39.909\",\"formatted_address\":\"Tiananmen\"}]}";
        GeocodeSearchImpl search = new GeocodeSearchImpl(RuntimeEnvironment.getApplication());

        // A blocking call, so requests is filled by the time it returns.
        GeocodeResult result = search.getGeocode(new GeocodeQuery("mapkey1", "Tiananmen", "Beijing"));

        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("/v1/location/geo?"));
        assertTrue(request, request.contains("key=mapkey1") && request.contains("address=Tiananmen") && request.contains("city=Beijing"));
        // A missing header would be logged as "null" (4 characters); more than 20 characters means
        // some auth value was sent.
        assertTrue(infoHeaders.get(0).length() > 20);
        GeocodeResult.Geocode geocode = result.getGeocodes().get(0);
        assertEquals("Tiananmen", geocode.getFormattedAddress());
        assertEquals(39.909, geocode.getLocation().getLatitude(), 1e-9);
        assertEquals(116.397, geocode.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void serverStatusBecomesTheSdkCode() {
        answer = "{\"status\":404,\"msg\":\"no such key\"}";
        GeocodeSearchImpl search = new GeocodeSearchImpl(RuntimeEnvironment.getApplication());
        try {
            // A null city is allowed. The call must throw, so reaching fail() means the status was
            // ignored.
            search.getGeocode(new GeocodeQuery("badkey", "Tiananmen", null));
            fail();
        } catch (MTMapException e) {
            // For a server status of 404 the test expects SDK code 1404, with the server's msg as
            // the message.
            assertEquals(1404, e.getCode());
            assertEquals("no such key", e.getMessage());
        }
    }

    @Test
    public void reverseGeocodeSendsTheLocationWithADotUnderACommaLocale() throws Exception {
        answer = "{\"status\":200,\"result\":{\"formatted_address\":\"Xicheng\"}}";
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so a formatter that follows the default
        // locale would send "116,400000".
        Locale.setDefault(Locale.GERMANY);
        try {
            new GeocodeSearchImpl(RuntimeEnvironment.getApplication())
                    .getReGeocode(new ReGeocodeQuery("mapkey1", new LatLngPoint(39.9, 116.4)));
        } finally {
            // The default locale is global, so it is restored even if the call throws.
            Locale.setDefault(locale);
        }
        // The longitude should be written first, with six decimals and a dot.
        assertTrue(requests.get(0), requests.get(0).contains("location=116.400000"));
    }

    @Test
    public void reverseGeocodeAnswersItsListener() throws Exception {
        answer = "{\"status\":200,\"result\":{\"formatted_address\":\"Xicheng\"}}";
        GeocodeSearchImpl search = new GeocodeSearchImpl(RuntimeEnvironment.getApplication());
        final CountDownLatch done = new CountDownLatch(1);
        // Atomics hand the listener's result and code over from the thread that delivers them to
        // the test thread.
        final AtomicReference<ReGeocodeResult> got = new AtomicReference<>();
        final AtomicInteger code = new AtomicInteger();
        search.setOnSearchListener(new GeocodeSearch.OnSearchListener() {
            @Override
            public void onGeocodeSearched(GeocodeQuery query, GeocodeResult result, int c) {
            }

            @Override
            public void onReGeocodeSearched(ReGeocodeQuery query, ReGeocodeResult result, int c) {
                got.set(result);
                code.set(c);
                done.countDown();
            }
        });

        search.getReGeocodeAsync(new ReGeocodeQuery("mapkey1", new LatLngPoint(39.9, 116.4)));

        // The answer is handed to the listener on the main thread.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            done.await(50, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        // For a successful search the listener should receive the code 1000.
        assertEquals(1000, code.get());
        assertEquals("Xicheng", got.get().getReGeocode().getFormattedAddress());
        assertTrue(requests.get(0), requests.get(0).startsWith("/v1/location/regeo?") && requests.get(0).contains("location=116.4"));
    }
}
