/*
 * Checks that a bitmap load whose first HTTP request fails is retried on a later call instead of
 * staying failed. A local HttpServer answers the first request with 503 and every later one with a
 * 4x4 PNG. The test sets the cache size through reflection, builds the cache, then calls
 * loadBitmapIntoView repeatedly until the ImageView shows a drawable. The finally block stops the
 * server and clears the static cache, so later tests start empty.
 */
package com.meituan.android.yoda.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.meituan.android.yoda.network.NetworkHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilTest {

    /** An image whose first request fails is asked for again on the next load, and then shown. */
    @Test
    public void failedImageIsFetchedAgainOnNextLoad() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once in memory, so each 200 reply sends the same bytes, and the width
        // of 4 asserted at the end can only come from here.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; the URL below reads the real port back from the
        // server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean first = requests.getAndIncrement() == 0;
            // A length of -1 sends the 503 with no body; the 200 reply declares the exact PNG byte
            // count.
            exchange.sendResponseHeaders(first ? 503 : 200, first ? -1 : png.size());
            if (!first) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
        try {
            NetworkHelper.getInstance().init(RuntimeEnvironment.getApplication());
            // The test JVM's 4 GB heap overflows the int size; a 256 MB device heap gives 16384.
            Field size = BitmapUtil.class.getDeclaredField("cacheSize");
            size.setAccessible(true);
            // The field is written before initCache is called, so the cache is built with the
            // 16384 value rather than the overflowed one.
            size.setInt(null, 16384);
            BitmapUtil.initCache();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/captcha.png";
            ImageView view = new ImageView(RuntimeEnvironment.getApplication());
            // loadBitmapIntoView takes a WeakReference; the strong local view keeps the target
            // alive for the whole test.
            WeakReference<ImageView> ref = new WeakReference<>(view);

            BitmapUtil.loadBitmapIntoView(url, ref);
            // The loop makes at most 50 further calls, 100 ms apart (about 5 s in all), and stops
            // once a drawable appears; each call is a new chance to make the second request that
            // gets the 200.
            for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
                Thread.sleep(100);
                BitmapUtil.loadBitmapIntoView(url, ref);
            }

            // If the loop ran out, getDrawable is still null and the cast line throws, so the test
            // fails. A width of 4 shows the image came from the 200 reply.
            assertEquals(4, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
            BitmapUtil.clearCache();
        }
    }
}
