/*
 * Before each test a LoganServer is started and trusted, and the upload host setting is pointed at
 * it. After each test the setting is cleared, the default HTTPS socket factory saved before set-up
 * is put back, and the server is closed. The test logs a line, asks Logan for today's log, and
 * reads each outcome from the status listener as "path status".
 */
package com.dianping.networklog.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dianping.networklog.Logan;
import com.sankuai.scsx.common.LoganServer;

import dianping.com.nvlinker.NVLinker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Test set-up: the log server's stand-in (LoganServer), which the setting logan.upload.host points the
 * upload at. A day's log asked for is posted whole, told as posted (-103) and deleted; with the server
 * gone the upload is told as failed (-104) and the day's log stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LogUploadTest {

    /**
     * The upload status listener fills this queue from its own thread, and the test waits on it
     * with poll time-outs.
     */
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private LoganServer server;
    /**
     * Saved before trust() runs so that tearDown can restore the default HTTPS socket factory for
     * the tests that follow.
     */
    private SSLSocketFactory defaultFactory;

    @Before
    public void setUp() throws Exception {
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        server = new LoganServer();
        server.trust();
        System.setProperty("logan.upload.host", server.host());
    }

    @After
    public void tearDown() {
        System.clearProperty("logan.upload.host");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.close();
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
        Logan.setOnLisenterUploadLogStatus((filePath, status) -> statuses.add(filePath + " " + status));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        Logan.w("order 42 printed", 3);
        // Logan.s with today's date asks for that day's log to be uploaded, and the outcome comes
        // back through the listener.
        Logan.s(new String[]{today}, "");
        String posted = statuses.poll(10, TimeUnit.SECONDS);
        assertTrue(posted, posted.endsWith("/" + today + " -103"));
        assertEquals(1, server.logs().size());
        // The server received exactly one log, which starts with today's date and holds the line
        // written above.
        assertTrue(server.logs().get(0), server.logs().get(0).startsWith(today + " ") && server.logs().get(0).contains("order 42 printed"));

        // the posted file is gone; the next lines start a new one, which stays while no server answers
        server.close();
        Logan.w("order 43 printed", 3);
        Logan.s(new String[]{today}, "");
        // Up to 40 seconds are allowed for the failed upload to be reported.
        String failed = statuses.poll(40, TimeUnit.SECONDS);
        assertTrue(failed, failed.endsWith(" -104"));
        // The file path is the status string with its " -104" suffix cut off. Reading that file
        // shows it holds order 43 and not order 42, which left with the posted file.
        String log = new String(Files.readAllBytes(new File(failed.substring(0, failed.length() - " -104".length())).toPath()), "UTF-8");
        assertTrue(log, log.contains("order 43") && !log.contains("order 42"));
    }
}
