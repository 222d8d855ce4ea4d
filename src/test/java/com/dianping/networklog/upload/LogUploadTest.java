package com.dianping.networklog.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.networklog.Logan;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dianping.com.nvlinker.NVLinker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test set-up: a log server on this machine (HTTPS over the JDK's TLS, its certificate trusted for the test), which the
 * setting logan.upload.host points the upload at. A day's log asked for is posted whole, told as
 * posted (-103) and deleted; a server answer without success is told as failed (-104).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogUploadTest {

    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private volatile String answer = "{\"success\":true}";
    private HttpsServer server;
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("/com/dianping/networklog/upload-server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/logger/upload", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            bodies.add(exchange.getRequestHeaders().getFirst("fileDate") + " " + body);
            byte[] reply = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.setProperty("logan.upload.host", "127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("logan.upload.host");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop(0);
    }

    @Test
    public void aDaysLogIsPostedToTheLogServer() throws Exception {
        Logan.init(RuntimeEnvironment.getApplication(), 1, "device", "build", new NVLinker.ILikner() {
            @Override
            public String getCityID() {
                return "";
            }

            @Override
            public String getUnionID() {
                return "";
            }
        });
        Logan.setOnLisenterUploadLogStatus((filePath, status) -> statuses.add(filePath.replaceAll(".*/", "") + " " + status));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        Logan.w("order 42 printed", 3);
        Logan.s(new String[]{today}, "");
        assertEquals(today + " -103", statuses.poll(10, TimeUnit.SECONDS));
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0), bodies.get(0).startsWith(today + " ") && bodies.get(0).contains("order 42 printed"));

        // the posted file is gone; the next lines start a new one
        answer = "{\"success\":false,\"code\":3}";
        Logan.w("order 43 printed", 3);
        Logan.s(new String[]{today}, "");
        assertEquals(today + " -104", statuses.poll(10, TimeUnit.SECONDS));
        assertTrue(bodies.get(1), bodies.get(1).contains("order 43") && !bodies.get(1).contains("order 42"));
    }
}
