/*
 * One test runs two update checks against a local HTTP server: /check records its query and
 * answers with the current listing, and every other path returns the engine bytes. The
 * connectivity shadow reports an active Wi-Fi network, and the env instance supplies user id 42,
 * which must appear in the query. The first listing's MD5 matches the bytes, so the package is
 * cached, the download-complete broadcast goes out and the update flag is set. The second listing
 * carries another digest, so the check fails and the cache still holds only the first version.
 */
package com.meituan.mtwebkit.internal.update;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.met.mercury.load.core.DDLoaderManager;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.mtwebkit.internal.AndroidReflectHelper;
import com.meituan.mtwebkit.internal.MTWebViewConfigManager;
import com.meituan.mtwebkit.internal.MTWebViewDownloadManager;
import com.meituan.mtwebkit.internal.env.IMTWebViewEnvInfo;
import com.meituan.mtwebkit.internal.env.MTWebViewEnvInstance;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine's update check asks the delivery service (here, a server on this machine that the
 * setting ddd.server points at) for the engine package of this architecture, downloads it over
 * Wi-Fi, keeps it once its MD5 matches and tells the engine; a download that does not match is
 * dropped and the check fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTWebViewUpdateTest {
    /**
     * The bytes every non-check path serves; their MD5 is what the first listing advertises.
     */
    private final byte[] engine = "engine package".getBytes(StandardCharsets.UTF_8);
    /**
     * Query strings of /check requests in arrival order, appended on the server's thread.
     */
    private final List<String> queries = new ArrayList<>();
    /**
     * Volatile because the test thread sets it between checks while the server's thread reads it.
     */
    private volatile String listed;
    private HttpServer server;

    @After
    public void tearDown() {
        // Clears the server setting, so no later test reaches this stopped server.
        System.clearProperty("ddd.server");
        server.stop(0);
    }

    @Test
    public void theCheckFetchesAndKeepsTheListedPackageOnlyWhenItsMd5Matches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer();
        // startServer runs first, so ddd.server already holds this server's address before the
        // loader is initialized.
        DDLoaderManager.init(app, null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi one, the condition the download is tested under.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MTWebViewEnvInstance.getInstance().setEnvInfoAndNotify(env(app));
        // The package name follows the runtime's pointer width, and the listing uses the same name
        // so its bundle is the one picked.
        String name = AndroidReflectHelper.is64Bit() ? "mtwebview_64" : "mtwebview_32";

        listed = bundle(name, "1.23.4", md5(engine));
        assertTrue(check());
        // The cache is looked up by loader business mtwebview and package name; its first entry
        // must be the version just kept.
        List<DDResource> local = DDLoaderManager.getLoader("mtwebview").getCachedResources(app, name);
        assertEquals("1.23.4", local.get(0).getVersion());
        assertArrayEquals(engine, Files.readAllBytes(new File(local.get(0).getLocalPath()).toPath()));
        // The first broadcast the app sent must be the download-complete action.
        Intent told = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.meituan.mtwebkit.downloadCompleteReceiver", told.getAction());
        // The query itself is the failure message, so a mismatch shows what the check actually
        // sent.
        assertTrue(queries.get(0), queries.get(0).contains("business=mtwebview") && queries.get(0).contains("userid=42"));
        assertEquals(1, MTWebViewConfigManager.getCheckUpdateFlag());

        // This digest differs from the MD5 of the served bytes, so the downloaded package cannot
        // match it.
        listed = bundle(name, "1.23.5", "0123456789abcdef0123456789abcdef");
        assertFalse(check());
        local = DDLoaderManager.getLoader("mtwebview").getCachedResources(app, name);
        // Still exactly one cached entry, version 1.23.4: the mismatched download was not kept,
        // and the earlier one was not dropped.
        assertEquals(1, local.size());
        assertEquals("1.23.4", local.get(0).getVersion());
        // A failed check leaves the flag at the 1 set by the first check.
        assertEquals(1, MTWebViewConfigManager.getCheckUpdateFlag());
    }

    /**
     * Runs one check and waits up to 20 seconds for its callback; a timeout gives null, which
     * counts as false, as does a false result.
     */
    private static boolean check() throws InterruptedException {
        BlockingQueue<Boolean> done = new LinkedBlockingQueue<>();
        // Re-allowing the check before every start lets the second call run instead of being
        // turned away as a repeat.
        MTWebViewDownloadManager.resetUpdateCheckAllowed();
        MTWebViewDownloadManager.startUpdateCheck(0, done::add);
        Boolean result = done.poll(20, TimeUnit.SECONDS);
        return result != null && result;
    }

    /**
     * The bundle URL is a path under /pkg/ on the same server, where any path other than /check
     * returns the engine bytes.
     */
    private static String bundle(String name, String version, String md5) {
        return "{\"code\":0,\"body\":{\"bundles\":[{\"name\":\"" + name + "\",\"version\":\"" + version
                + "\",\"url\":\"/pkg/" + version + "/engine.zip\",\"md5\":\"" + md5 + "\"}]}}";
    }

    private void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            if (exchange.getRequestURI().getPath().equals("/check")) {
                queries.add(exchange.getRequestURI().getQuery());
                body = listed.getBytes(StandardCharsets.UTF_8);
            } else {
                body = engine;
            }
            // The content length is the exact body size, sent before the body is written and the
            // stream closed.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Set after start(), so the port read back is the bound one; this value has no trailing
        // slash.
        System.setProperty("ddd.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte with a leading zero where needed, so
     * byte 0x0a becomes 0a and 16 bytes give 32 characters.
     */
    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Fixed environment values; of these, only user id 42 is checked, through the check query.
     */
    private static IMTWebViewEnvInfo env(Application app) {
        return new IMTWebViewEnvInfo() {
            public String getUUID() {
                return "uuid-1";
            }

            public String getUserID() {
                return "42";
            }

            public String getDeviceId() {
                return "device-1";
            }

            public String getChannel() {
                return "test";
            }

            public long getCityID() {
                return 1;
            }

            public int getAppID() {
                return 7;
            }

            public Context getApplicationContext() {
                return app;
            }
        };
    }
}
