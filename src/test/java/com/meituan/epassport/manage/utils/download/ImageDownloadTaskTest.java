/*
 * Starts a local JDK HTTP server on a free port that answers every path with a 404 and a small
 * HTML body. It runs the download task's background step against that server and expects an empty
 * string back, rather than the path of a saved copy of the error page.
 */
package com.meituan.epassport.manage.utils.download;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.meituan.epassport.base.EpassportContextSingleton;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/**
 * The authorization form download saves the file the server sends, and only that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageDownloadTaskTest {

    @Test
    public void notFoundPageIsNotSavedAsTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EpassportContextSingleton.setContext(app);
        // Storage is reported as mounted, so an unmounted-storage refusal cannot explain an empty
        // result.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>not found</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            ImageDownloadTask task = new ImageDownloadTask(app, new Handler(Looper.getMainLooper()), "pdf");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/authorization-form.pdf";
            // doInBackground is called directly on the test thread instead of through execute, so
            // its result comes back synchronously.
            assertEquals("", task.doInBackground(url));
        } finally {
            // Stopping in finally frees the port even when the assertion fails; the 0 means no
            // delay for open exchanges.
            server.stop(0);
        }
    }
}
