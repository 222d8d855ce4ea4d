/*
 * Runs HolmesIntentService against a local HTTP server. The server answers every path under
 * /holmes with the current body and records each request path. send() builds a holmes message with
 * the server's url, checks that sendHolmesIntent accepts it, and takes the recorded
 * started-service intent. handle() then creates the service and calls onHandleIntent on the test
 * thread. The response is read on another thread, so tests poll the command manager or logcat
 * instead of checking at once.
 */
package com.meituan.android.common.holmes.service;

import android.app.Application;
import android.content.Intent;

import com.meituan.android.common.holmes.CommandManager;
import com.meituan.android.common.holmes.CommandManagerTest;
import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.util.HolmesUtil;
import com.meituan.uuid.GetUUID;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A "holmes" message starts HolmesIntentService, which fetches the message's url (with the SDK's
 * version and the device's uuid appended) from the command server on this machine and takes the
 * commands of an enabled body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HolmesIntentServiceTest {

    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, so a copy-on-write list
     * is used.
     */
    private final CopyOnWriteArrayList<String> paths = new CopyOnWriteArrayList<>();
    /**
     * Set by each test before sending and read on the server's thread, so it is volatile.
     */
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 binds a free port; the real one is read back from getAddress when the url is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context matches every path under /holmes, so the version and uuid suffix still reach
        // this handler.
        server.createContext("/holmes", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Holmes must be in debug mode before a message is sent, so its reports reach the logcat
        // that awaitReport reads.
        CommandManagerTest.initHolmes();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Intent send() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/holmes";
        // The message is a JSON object of type holmes whose data object carries the url.
        assertTrue(HolmesUtil.sendHolmesIntent(app, "{\"type\":\"holmes\",\"data\":{\"url\":\"" + url + "\"}}"));
        // The shadow records the start request instead of running the service; each call removes
        // one recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(HolmesIntentService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void handle(Intent intent) {
        // create() runs the service's onCreate before the intent is handled directly.
        HolmesIntentService service = Robolectric.buildService(HolmesIntentService.class, intent).create().get();
        service.onHandleIntent(intent);
    }

    /**
     * Waits for the response, read on OkHttp's thread, to be reported with the given text.
     */
    private static boolean awaitReport(String text) throws InterruptedException {
        // Up to 100 polls 50 ms apart, about five seconds.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HolmesLogReport")) {
                // Only reports with id -1 that also contain the given text count.
                if (item.msg.contains("\"id\":\"-1\"") && item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void enabledCommandsFromTheServerAreTaken() throws Exception {
        body = "{\"enabled\":true,\"commands\":[{\"method\":\"42\",\"call\":\"c42\",\"actions\":[{\"name\":\"return\"}]}]}";
        handle(send());
        // Polls up to about five seconds, until the command taken on the response thread appears.
        for (int i = 0; i < 100 && !CommandManager.hasCommand("42"); i++) {
            Thread.sleep(50);
        }

        String uuid = GetUUID.getInstance().getUUID(RuntimeEnvironment.getApplication());
        // The first request's path is /holmes followed by the SDK version and the device uuid.
        assertEquals("/holmes/" + Holmes.getVersion() + "/" + uuid, paths.get(0));
        assertTrue(CommandManager.hasCommand("42"));
        assertTrue(CommandManager.getCommandInfo("42").needsResult());
    }

    @Test
    public void aDisabledBodyIsNotRun() throws Exception {
        body = "{\"enabled\":false,\"commands\":[{\"method\":\"43\",\"actions\":[{\"name\":\"args\"}]}]}";
        handle(send());

        // The command body shows up escaped inside the report, so the fetch was made and reported
        // even though nothing was taken.
        assertTrue(awaitReport("\\\"method\\\":\\\"43\\\""));
        // One request only: a disabled body leads to no further fetch.
        assertEquals(1, paths.size());
        assertFalse(CommandManager.hasCommand("43"));
        assertNull(CommandManager.getCommandInfo("43"));
    }

    @Test
    public void aBodyThatIsNotJsonIsReported() throws Exception {
        body = "busy";
        handle(send());

        // The report's text field starts with the raw body followed by a hyphen.
        assertTrue(awaitReport("\"text\":\"busy-"));
    }

    @Test
    public void aMessageOfAnotherTypeStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Both messages are refused: the first for its type, the second because data is a string,
        // not an object. No service is started either way.
        assertFalse(HolmesUtil.sendHolmesIntent(app, "{\"type\":\"push\",\"data\":{\"url\":\"http://127.0.0.1/holmes\"}}"));
        assertFalse(HolmesUtil.sendHolmesIntent(app, "{\"type\":\"holmes\",\"data\":\"holmes\"}"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
