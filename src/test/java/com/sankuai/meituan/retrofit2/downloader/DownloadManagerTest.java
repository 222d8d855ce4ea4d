/*
 * Tests run the downloader against a com.sun HttpServer on the loopback address with a free port.
 * /file.txt answers 200 with CONTENT, and /missing.txt answers 404 with no body. The helper
 * download initialises DownloadManager, starts a Request and blocks on a latch. onSuccess, onError
 * or onCancel releases it. It returns the DownloadInfo from success or error, and null after a
 * cancel. Tests check the info's error, the success flag and the target file's bytes. The resume
 * test first seeds a partial temp file that the reply must not be appended to.
 */
package com.sankuai.meituan.retrofit2.downloader;

import android.app.Application;

import androidx.annotation.NonNull;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.downloader.exception.DownloadException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The downloader, set up as a host sets it up, fetches a file from a server on this machine into
 * the given file; a server error reaches the listener as a DownloadException and leaves no file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    /**
     * Twenty ASCII characters, so the body is 20 bytes in UTF-8.
     */
    private static final String CONTENT = "0123456789abcdefghij";

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which download reads back through getAddress;
        // backlog 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = CONTENT.getBytes("UTF-8");
                // Giving the exact body length lets the client know where the body ends.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/missing.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // In the HttpServer API, a length of -1 means the response has no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The one-element arrays carry the success flag and the info out of the listener callbacks,
     * which run on the downloader's threads.
     */
    private DownloadInfo download(String path, File target, boolean breakPoint, boolean[] succeeded) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host configures the downloader once; later inits are ignored.
        DownloadManager.init(new DownloadConfiguration.Builder(app)
                .setCallFactory(UrlConnectionCallFactory.create())
                .build());
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The count of 1 is released by whichever terminal callback comes first: success, error or
        // cancel.
        final CountDownLatch done = new CountDownLatch(1);
        final DownloadInfo[] result = new DownloadInfo[1];
        DownloadManager.getInstance().startDownload(new Request(url, target, breakPoint), new DownloadListener() {
            @Override
            public void onError(@NonNull DownloadInfo downloadInfo) {
                result[0] = downloadInfo;
                done.countDown();
            }

            @Override
            public void onProgress(@NonNull DownloadInfo downloadInfo) {
            }

            @Override
            public void onSuccess(@NonNull DownloadInfo downloadInfo) {
                result[0] = downloadInfo;
                succeeded[0] = true;
                done.countDown();
            }

            @Override
            public void onStart(@NonNull DownloadInfo downloadInfo) {
            }

            @Override
            public void onCancel(@NonNull DownloadInfo downloadInfo) {
                // A cancel releases the latch without setting result, so download then returns
                // null.
                done.countDown();
            }
        });
        // A timeout fails the test after 20 s instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void downloadsFileFromServer() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/file.txt");
        boolean[] succeeded = new boolean[1];
        DownloadInfo info = download("/file.txt", target, false, succeeded);
        // A null error means success; the info's string is the failure message.
        assertNull(String.valueOf(info), info.error);
        assertTrue(succeeded[0]);
        assertEquals(CONTENT, new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void serverErrorIsReportedAndWritesNoFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download/missing.txt");
        boolean[] succeeded = new boolean[1];
        DownloadInfo info = download("/missing.txt", target, false, succeeded);
        assertFalse(succeeded[0]);
        assertTrue(String.valueOf(info.error), info.error instanceof DownloadException);
        // After the 404, no file may exist at the target.
        assertFalse(target.exists());
    }

    @Test
    public void resumedDownloadAnsweredInFullIsNotAppended() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File target = new File(app.getFilesDir(), "download/resumed.txt");
        // Four bytes, the first four of CONTENT, are seeded at the storage path built from the
        // target's name plus ".tmp".
        File temp = CIPStorageCenter.requestFilePath(app, "mtplatform", "retrofit_download/resumed.txt.tmp",
                CIPStorageConfig.STORAGE_ONLY);
        temp.getParentFile().mkdirs();
        Files.write(temp.toPath(), "0123".getBytes("UTF-8"));
        boolean[] succeeded = new boolean[1];
        // breakPoint true asks for a resumed download, but the server ignores any range and
        // answers all 20 bytes. The file must be exactly CONTENT, not "0123" followed by it (24
        // bytes).
        download("/file.txt", target, true, succeeded);
        assertTrue(succeeded[0]);
        assertEquals(CONTENT, new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
