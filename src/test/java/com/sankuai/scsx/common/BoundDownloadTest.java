/*
 * Serves a short fixed body from an HTTP server on the loopback, starts the app through AppHost,
 * then asks the ApiService from BundlePlatform to download that body into the app's files dir. The
 * download callback stores either the destination path or a failure text in an AtomicReference.
 * The test settles the host until that value is set, then checks the reported path and that the
 * file's bytes equal the served body. The server is stopped in the finally block, even when an
 * assertion fails.
 */
package com.sankuai.scsx.common;

import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.listener.DownloadCallback;
import com.sankuai.saas.foundation.network.model.IDownloadInfo;
import com.sankuai.saas.framework.BundlePlatform;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A download goes through the app's download service, bound on the host as on a device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceServices.class, ShadowDeviceServices.Self.class})
public class BoundDownloadTest {

    @Test
    public void aDownloadGoesThroughTheBoundDownloadService() throws Exception {
        byte[] body = "RIFF order3".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort()
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/audio/order3.wav", exchange -> {
            // The length given is the body's exact size, so the answer is a fixed-length response
            // and not chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        new AppHost(new File("screens-test")).run(null, Arrays.asList("同意", "忽略"), 8);
        try {
            File dest = new File(RuntimeEnvironment.getApplication().getFilesDir(), "order3.wav");
            AtomicReference<String> done = new AtomicReference<>();
            BundlePlatform.getService(ApiService.class).download("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/order3.wav",
                    dest.getPath(), new DownloadCallback() {
                        @Override
                        public void onLoadComplete(IDownloadInfo info) {
                            done.set(info.getDestPath());
                        }

                        @Override
                        public void onLoadFailure(Exception e) {
                            // A failure is stored as text starting with "failed: ", so the
                            // assertEquals below shows the exception in its message instead of a
                            // plain null.
                            done.set("failed: " + e);
                        }
                    });
            // The loop stops after 20 settles at most, so a callback that never fires ends in a
            // failed assertEquals against null and not a hang.
            for (int i = 0; i < 20 && done.get() == null; i++) {
                AppHost.settle();
            }
            assertEquals(dest.getPath(), done.get());
            assertTrue(Arrays.equals(body, Files.readAllBytes(dest.toPath())));
        } finally {
            server.stop(0);
        }
    }
}
