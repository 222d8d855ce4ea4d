/*
 * setUp starts a loopback HttpServer that serves the bundle list from the field list and every
 * other path from files, with 404 when a path is absent. It records each list request in
 * listRequests, resets DynLoaderInit's static started flag and calls init with a fixed params
 * provider. Tests register bundles through serveBundle, which stores the zip and appends its list
 * entry. They then drive the loader through DynLoaderInit.start or through download, a wrapper
 * around DynLoader.toggleDownload. Results arrive asynchronously, so waitFor polls while running
 * the main looper; md5 and zipOf build the values the loader checks against.
 */
package com.meituan.android.loader.impl;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.meituan.android.loader.DynLoader;
import com.meituan.android.loader.DynLoaderDownloadCallBack;
import com.meituan.android.loader.DynParams;
import com.meituan.android.loader.impl.utils.SharedPreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dynamic loader against a delivery service on this machine (the setting dynloader.server):
 * the list names bundles (zips of native libraries), the loader downloads each, checks its md5,
 * unpacks it and saves what it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DynLoaderInitTest {

    /**
     * Content of the packed native library, compared byte for byte after unpacking.
     */
    private static final byte[] LIB = "native code of demo".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    /**
     * Maps a request path such as "/demo.zip" to the bytes served for it; a path missing here gets
     * a 404.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * JSON array text of all listed bundles. serveBundle grows it, and the diff test edits it in
     * place to describe a new version.
     */
    private String list;
    /**
     * Each entry reads "METHOD body", for example "POST {...}". The diff test uses these entries
     * to see how the loader asked for the list and what it sent.
     */
    private final List<String> listRequests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/config/robust/list")) {
                // The body is read before the response is sent, so it is recorded for every list
                // request; a GET records an empty body.
                listRequests.add(exchange.getRequestMethod() + " " + readAll(exchange.getRequestBody()));
            }
            byte[] body = path.equals("/config/robust/list") ? list.getBytes(StandardCharsets.UTF_8) : files.get(path);
            // A length of -1 tells HttpServer that no body follows, which is used together with
            // 404 for an unknown path.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange in the 404 case too, where no body stream was ever opened.
            exchange.close();
        });
        server.start();
        System.setProperty("dynloader.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // The app's start in an earlier test of this sandbox may have run the first pass already.
        java.lang.reflect.Field started = DynLoaderInit.class.getDeclaredField("started");
        started.setAccessible(true);
        // The field is static, so the target object is null.
        started.setBoolean(null, false);
        Context context = RuntimeEnvironment.getApplication();
        DynLoaderInit.init(context, new DynParamsProvider() {
            @Override
            public long getUserID(Context context) {
                return 7;
            }

            @Override
            public String getUUID(Context context) {
                return "uuid";
            }

            @Override
            public String getChannel(Context context) {
                return "test";
            }

            // A non-empty apk hash is supplied here, unlike in the provider used by the last test.
            @Override
            protected String getApkHash(Context context) {
                return "apk-hash";
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("dynloader.server");
    }

    @Test
    public void startFetchesAndUnpacksTheListedBundles() throws Exception {
        // Priority 0 marks the bundle for fetching at start, with no request for it.
        String md5 = serveBundle("demo", 0, zipOf("lib/arm64-v8a/libdemo.so", LIB));

        DynLoaderInit.start();

        waitFor(() -> DynLoader.available("demo", DynLoader.TYPE_LIB));
        // The unpacked file sits under a directory named by the archive's md5, followed by the
        // entry path inside the zip.
        File lib = new File(DynLoaderManager.baseDir + md5 + "/lib/arm64-v8a/libdemo.so");
        assertTrue(Files.exists(lib.toPath()));
        assertEquals(new String(LIB, StandardCharsets.UTF_8), new String(Files.readAllBytes(lib.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void toggleDownloadFetchesAModuleAskedForAndRejectsABadArchive() throws Exception {
        // Priority 1: the bundle is fetched only when asked for, which download does and then
        // waits for the callback.
        serveBundle("later", 1, zipOf("lib/arm64-v8a/liblater.so", LIB));
        assertEquals(Boolean.TRUE, download("later"));
        assertTrue(DynLoader.available("later", DynLoader.TYPE_LIB));

        // The list names an md5 that the downloaded bytes don't have: the archive is dropped.
        String md5 = serveBundle("broken", 1, zipOf("lib/arm64-v8a/libbroken.so", LIB));
        // The list still holds the md5 of the untampered zip, but the path now serves different
        // bytes, so the digests cannot match.
        files.put("/broken.zip", zipOf("lib/arm64-v8a/libbroken.so", "tampered".getBytes(StandardCharsets.UTF_8)));
        assertEquals(Boolean.FALSE, download("broken"));
        assertFalse(DynLoader.available("broken", DynLoader.TYPE_LIB));
        // The temporary archive named md5 + "_temp.apk" must not remain after the check fails.
        assertFalse(new File(DynLoaderManager.baseDir + md5 + "_temp.apk").exists());
    }

    @Test
    public void diffModePostsItsBundlesAndFetchesTheWholeBundleWhenThePatchCantBeApplied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Turns diff mode on for this test only; the finally block switches it off again.
        SharedPreferenceUtils.setBoolean(SharedPreferenceUtils.KEY_DIFF_MODE, true, context);
        try {
            String v1 = serveBundle("patched", 1, zipOf("lib/arm64-v8a/libpatched.so", LIB));
            assertEquals(Boolean.TRUE, download("patched"));
            // In diff mode the first list request is expected to be a POST.
            assertTrue(listRequests.get(0).startsWith("POST "));

            // Version 2 comes with a patch against version 1; no delta engine here applies it.
            byte[] v2zip = zipOf("lib/arm64-v8a/libpatched.so", "version 2".getBytes(StandardCharsets.UTF_8));
            byte[] patch = "a patch".getBytes(StandardCharsets.UTF_8);
            files.put("/patched.zip", v2zip);
            files.put("/patched.patch", patch);
            String v2 = md5(v2zip);
            // Replaces the v1 md5 with v2 in the list and raises bundleVersion to 2. It also adds
            // a delta object that points at the patch, with the patch's md5 and the method bsdiff.
            list = list.replace(v1, v2).replace("\"bundleVersion\":\"1\"", "\"bundleVersion\":\"2\",\"delta\":{\"url\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/patched.patch\",\"md5\":\"" + md5(patch) + "\",\"method\":\"bsdiff\"}");
            // The patch cannot be applied here, yet success is expected: the loader has to fetch
            // the whole v2 zip instead.
            assertEquals(Boolean.TRUE, download("patched"));

            // The second list request must carry the md5 of the bundle that is already installed,
            // v1.
            assertTrue(listRequests.get(1), listRequests.get(1).contains(v1));
            assertEquals("version 2", new String(Files.readAllBytes(
                    new File(DynLoaderManager.baseDir + v2 + "/lib/arm64-v8a/libpatched.so").toPath()), StandardCharsets.UTF_8));
            assertFalse(new File(DynLoaderManager.baseDir + v1 + "_temp.apk").exists());
        } finally {
            SharedPreferenceUtils.setBoolean(SharedPreferenceUtils.KEY_DIFF_MODE, false, context);
        }
    }

    @Test
    public void aPassWithoutAnApkHashTellsItsCallerItFailed() {
        // The app's own provider keeps the default apk hash, which is empty.
        AtomicReference<Boolean> result = new AtomicReference<>();
        // run() executes on this thread, so the callback has already fired when the assertion
        // runs. This provider does not override getApkHash.
        new DynLoaderRunnable(new DynParamsProvider() {
            @Override
            public long getUserID(Context context) {
                return 7;
            }

            @Override
            public String getUUID(Context context) {
                return "uuid";
            }

            @Override
            public String getChannel(Context context) {
                return "test";
            }
        }, new DynLoaderDownloadCallBack() {
            @Override
            public void onDynDownloadSuccess() {
                result.set(true);
            }

            @Override
            public void onDynDownloadFailure() {
                result.set(false);
            }
        }, null, false, 1).run();
        assertEquals(Boolean.FALSE, result.get());
    }

    private static String readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; n > 0 also stops on a
        // zero-length read.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private Boolean download(String name) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Asks for exactly one lib, by the name that was used in serveBundle.
        DynParams params = new DynParams.DynParamsBuilder().setLibs(Collections.singletonList(name)).build();
        DynLoader.toggleDownload(new DynLoaderDownloadCallBack() {
            @Override
            public void onDynDownloadSuccess() {
                result.set(true);
            }

            @Override
            public void onDynDownloadFailure() {
                result.set(false);
            }
        }, params, false);
        // Waits until either callback has set result, then returns what it set.
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Lists the bundle (priority 0: fetched at start, 1: when asked for) and serves it; returns its md5.
     */
    private String serveBundle(String name, int priority, byte[] zip) throws Exception {
        // The md5 is taken over exactly the bytes that will be served, so the loader's check
        // passes unless files is changed afterwards.
        String md5 = md5(zip);
        files.put("/" + name + ".zip", zip);
        // For "demo" at priority 0 this gives name demo, bundleName dynloader_lib-demo, its md5,
        // the url .../demo.zip, bundleVersion "1" and type 1.
        String entry = "{\"name\":\"" + name + "\",\"bundleName\":\"dynloader_lib-" + name + "\",\"md5\":\"" + md5
                + "\",\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".zip\","
                + "\"bundleVersion\":\"1\",\"type\":1,\"priority\":" + priority + "}";
        // The first entry makes "[A]". Later ones drop the closing bracket and append, so "[A]"
        // becomes "[A,B]".
        list = list == null ? "[" + entry + "]" : list.substring(0, list.length() - 1) + "," + entry + "]";
        return md5;
    }

    private static byte[] zipOf(String entry, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory, so toByteArray, called after
        // the try block, returns a complete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            // Each byte becomes two lowercase hex digits, giving 32 characters in all; & 0xff
            // turns a negative byte such as -1 into 255, which prints as "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 60 seconds have passed, instead of waiting forever.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Running the main looper lets callbacks posted there execute, and the sleep gives
            // background work time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
