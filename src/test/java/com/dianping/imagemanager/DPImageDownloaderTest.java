/*
 * Starts a JDK HttpServer on a free loopback port with three paths. One returns an 8x6 red PNG.
 * One returns the same PNG only after a latch opens or ten seconds pass. One answers 404 with no
 * body. Counters on the first two show how many fetches reached the network. Each test gives
 * requests to the DPImageDownloader singleton with a Result listener, then polls, idling the main
 * looper every 10 ms for up to ten seconds so callbacks posted there can run.
 */
package com.dianping.imagemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * The image manager as a span or view uses it: a url is fetched from a server on this machine,
 * decoded and handed to the listener on the main thread, then served from the disk cache without
 * the network; an HTTP error reaches onDownloadFailed; a local file decodes through the same
 * downloader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPImageDownloaderTest {

    /**
     * Each test instance starts its own server, and tearDown stops it.
     */
    private HttpServer server;
    /**
     * Counts every request that reaches /a.png, whatever query string it carries.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Counts every request that reaches /slow.png. HttpServer matches contexts by path alone, so
     * the ?n= queries all land here.
     */
    private final AtomicInteger slowHits = new AtomicInteger();
    /**
     * Holds every /slow.png handler until released. A single countDown opens it for waiting and
     * later handlers alike.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /**
     * Builds the image bytes in memory. PNG is lossless, so decoding gives back the exact color
     * written.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        final byte[] image = png(8, 6, Color.RED);
        // Port 0 lets the system choose a free port, and url() reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            hits.incrementAndGet();
            // Sends the exact byte count as the length before writing the body.
            exchange.sendResponseHeaders(200, image.length);
            OutputStream out = exchange.getResponseBody();
            out.write(image);
            out.close();
        });
        server.createContext("/slow.png", exchange -> {
            slowHits.incrementAndGet();
            try {
                // Waits at most ten seconds. An interrupt is swallowed, and the handler still
                // answers with the image.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, image.length);
            OutputStream out = exchange.getResponseBody();
            out.write(image);
            out.close();
        });
        server.createContext("/missing.png", exchange -> {
            // A length of -1 tells HttpServer to send no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // The image environment is set up before any request is made, and networkThreadNum is read
        // from it later.
        DPImageEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in flight.
        server.stop(0);
    }

    /**
     * Keeps the outcome of one download. done is set by success, failure or cancel, while start
     * and progress are ignored. The polling loop reads done.
     */
    private static class Result implements ImageDownloadListener {
        DownloadContent succeeded;
        DownloadContent failed;
        boolean done;

        @Override
        public void onDownloadStarted(BaseImageRequest request) {
        }

        @Override
        public void onDownloadSucceed(BaseImageRequest request, DownloadContent content) {
            succeeded = content;
            done = true;
        }

        @Override
        public void onDownloadProgress(BaseImageRequest request, int downloaded, int total) {
        }

        @Override
        public void onDownloadCanceled(BaseImageRequest request) {
            done = true;
        }

        @Override
        public void onDownloadFailed(BaseImageRequest request, DownloadContent content) {
            failed = content;
            done = true;
        }
    }

    /**
     * Starts the download and then blocks in the polling overload until the listener answers.
     */
    private static Result await(BaseImageRequest request) throws InterruptedException {
        Result result = new Result();
        DPImageDownloader.getInstance().download(request, result);
        return await(result);
    }

    private static Result await(Result result) throws InterruptedException {
        // A ten-second deadline by the wall clock; the loop ends early once done flips.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            // Robolectric runs the main looper's posted work only when it is idled, so callbacks
            // sent there fire inside this loop.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with "no answer" if the deadline passed with no callback.
        assertTrue("no answer", result.done);
        return result;
    }

    private String url(String path) {
        // Builds the URL from the port actually bound, which differs on every run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void downloadsDecodesAndServesFromDiskCache() throws Exception {
        Result result = await(new NetworkImageRequest.Builder(url("/a.png")).build());
        assertNotNull(result.succeeded);
        Bitmap bitmap = (Bitmap) result.succeeded.getImage();
        // The 8x6 size and red at (3,3) show the bytes were decoded, not just fetched.
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(3, 3));
        // The server has been hit once so far.
        assertEquals(1, hits.get());

        // A cache-only request of another decode (so not the memory cache) reads the disk cache.
        NetworkImageRequest cacheOnly = new NetworkImageRequest.Builder(url("/a.png"))
                .setCacheType(DPImageView.CacheType.HALF_MONTH.getValue()).setRequestType(0).setCacheOnly(true).build();
        // A cache-only lookup answers at once without the network, as the unchanged hit count of 1
        // shows.
        DownloadContent cached = DPImageDownloader.getInstance().getCachedContent(cacheOnly);
        assertNotNull(cached);
        assertTrue(cached.getImage() instanceof Bitmap);
        assertEquals(1, hits.get());

        // A url never fetched gives null from a cache-only lookup.
        assertNull(DPImageDownloader.getInstance().getCachedContent(
                new NetworkImageRequest.Builder(url("/other.png")).setCacheOnly(true).build()));
    }

    @Test
    public void secondRequestWhileLoadingJoinsTheSameFetch() throws Exception {
        Result first = new Result();
        Result second = new Result();
        // Leaves the first request blocked in the slow handler.
        DPImageDownloader.getInstance().download(new NetworkImageRequest.Builder(url("/slow.png")).build(), first);
        long end = System.currentTimeMillis() + 10000;
        // Waits until the server holds the first fetch, so the second request is made while it is
        // loading.
        while (slowHits.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        DPImageDownloader.getInstance().download(new NetworkImageRequest.Builder(url("/slow.png")).build(), second);
        // Opening the latch only after both requests are made keeps the first fetch in progress
        // across the second download call.
        release.countDown();
        assertTrue(await(first).succeeded.getImage() instanceof Bitmap);
        assertTrue(await(second).succeeded.getImage() instanceof Bitmap);
        // One hit on /slow.png means the second request was answered by the first fetch.
        assertEquals(1, slowHits.get());
    }

    @Test
    public void requestAgainAfterCancelWhileQueuedGetsItsResult() throws Exception {
        // every loader thread busy with a slow fetch, so the next task waits in the queue
        int threads = DPImageEnvironment.getInstance().networkThreadNum;
        for (int i = 0; i < threads; i++) {
            DPImageDownloader.getInstance().download(new NetworkImageRequest.Builder(url("/slow.png?n=" + i)).build(), new Result());
        }
        // The ?again query keeps this url apart from the plain /a.png fetched in other tests.
        NetworkImageRequest request = new NetworkImageRequest.Builder(url("/a.png?again")).build();
        Result canceled = new Result();
        DPImageDownloader.getInstance().download(request, canceled);
        // Cancelled while still queued behind the slow fetches.
        DPImageDownloader.getInstance().cancel(request, canceled);
        Result again = new Result();
        // A new request object for the same url. It must still be answered even though the earlier
        // one was cancelled.
        DPImageDownloader.getInstance().download(new NetworkImageRequest.Builder(url("/a.png?again")).build(), again);
        // Releasing the slow fetches frees the threads, so the queued work can run.
        release.countDown();
        assertTrue(await(again).succeeded.getImage() instanceof Bitmap);
    }

    @Test
    public void httpErrorFails() throws Exception {
        Result result = await(new NetworkImageRequest.Builder(url("/missing.png")).build());
        assertNull(result.succeeded);
        assertFalse(result.failed.isSuccess());
        // The HTTP status reaches the listener as the error code.
        assertEquals(404, result.failed.getErrorCode());
    }

    @Test
    public void localFileDecodes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(4, 5, Color.BLUE));
        }
        // LocalImageRequest takes a file path rather than a url, and the decoded 4x5 size matches
        // the PNG just written.
        Result result = await(new LocalImageRequest(file.getPath()));
        Bitmap bitmap = (Bitmap) result.succeeded.getImage();
        assertEquals(4, bitmap.getWidth());
        assertEquals(5, bitmap.getHeight());

        // A path in the same directory that was never written fails with the decode task's
        // not-found code.
        Result missing = await(new LocalImageRequest(new File(file.getParent(), "none.png").getPath()));
        assertEquals(com.dianping.imagemanager.imagedecode.DecodeTask.ERROR_FILE_NOT_FOUND, missing.failed.getErrorCode());
    }
}
