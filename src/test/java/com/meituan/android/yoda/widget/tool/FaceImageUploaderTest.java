/*
 * Runs FaceImageUploader directly on the test thread against a local HttpServer, then reads the
 * outcome from the shared counter, the latch and the details array. One shared listener hands the
 * uploader the counter, an empty params map and a bare FaceDetectionFragment. In the first test,
 * the server records every multipart body, replies 500 to the first and 204 after that, and the
 * test checks the form fields of the second body. In the second test, no S3 parameters or keys are
 * given: a failure entry is recorded and the latch is still released.
 */
package com.meituan.android.yoda.widget.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meituan.android.yoda.bean.AESKeys;
import com.meituan.android.yoda.bean.S3Parameter;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceImageUploaderTest {
    private final FaceDetectionFragment page = new FaceDetectionFragment();
    /**
     * JUnit makes a new instance for each test method, so each test starts with the counter at 0.
     */
    private final AtomicInteger counter = new AtomicInteger();

    private final FaceImageUploader.UploadListener listener = new FaceImageUploader.UploadListener() {
        @Override
        public AtomicInteger getCounter() {
            return counter;
        }

        @Override
        public Map<String, Object> getParams() {
            // A new empty map on each call, so nothing the uploader adds to it carries over.
            return new HashMap<>();
        }

        @Override
        public FaceDetectionFragment getFragment() {
            return page;
        }
    };

    /** A refused first upload is tried once more; the storage gets the signed form and the sealed image. */
    @Test
    public void refusedUploadIsRetriedOnce() throws Exception {
        List<String> bodies = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // ISO-8859-1 maps each byte to one char, so binary image bytes cannot break the string
            // checks on the multipart text.
            bodies.add(body.toString("ISO-8859-1"));
            // The body is added before this check, so the first request sees size 1 and gets 500.
            // Later ones get 204 with no body.
            exchange.sendResponseHeaders(bodies.size() == 1 ? 500 : 204, -1);
            exchange.close();
        });
        server.start();
        try {
            S3Parameter s3 = new S3Parameter();
            s3.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            s3.dir = "face/";
            s3.policy = "p0";
            // The keys are parsed from JSON with Gson, the same way the uploader's callers receive
            // them.
            AESKeys keys = new Gson().fromJson("{\"edk\":\"e\",\"dk\":\"AAAAAAAAAAAAAAAAAAAAAA==\"}", AESKeys.class);
            CountDownLatch latch = new CountDownLatch(1);
            JsonArray details = new JsonArray();
            // run() is called directly, not on a thread, so the server state, counter, latch and
            // details are all final when the assertions read them.
            new FaceImageUploader("a.jpg", 2, "RAWJPEG".getBytes(StandardCharsets.UTF_8), s3, keys, latch, details, listener).run();

            assertEquals(2, bodies.size());
            // The form's key field is the S3 dir followed by the file name: "face/" + "a.jpg".
            assertTrue(bodies.get(1).contains("name=\"key\"\r\n\r\nface/a.jpg"));
            assertTrue(bodies.get(1).contains("name=\"policy\"\r\n\r\np0"));
            // The plain image bytes do not appear in the body, so the image is not sent as it was
            // given.
            assertFalse(bodies.get(1).contains("RAWJPEG"));
            assertEquals(1, counter.get());
            assertEquals(0, latch.getCount());
            JsonObject entry = details.get(0).getAsJsonObject();
            // The entry's index is the second constructor argument, 2.
            assertEquals(2, entry.get("index").getAsInt());
            assertEquals(FaceImageUploader.SUCCESS_STATUS, entry.get("status").getAsInt());
        } finally {
            server.stop(0);
        }
    }

    /** Without upload parameters nothing is sent, yet the failure is recorded and the waiter released. */
    @Test
    public void missingParametersRecordAFailure() {
        CountDownLatch latch = new CountDownLatch(1);
        JsonArray details = new JsonArray();
        // Null S3Parameter and AESKeys; no server exists here, so the outcome comes only from the
        // uploader's own handling.
        new FaceImageUploader("a.jpg", 0, new byte[1], null, null, latch, details, listener).run();

        assertEquals(0, latch.getCount());
        // The counter stays at 0 on this path, while the successful upload above leaves it at 1.
        assertEquals(0, counter.get());
        assertEquals(FaceImageUploader.FAILURE_STATUS, details.get(0).getAsJsonObject().get("status").getAsInt());
    }
}
