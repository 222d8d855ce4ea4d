package com.meituan.sankuai.navisdk_playback.select;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The playback panel's "online favourites" button asks the playback task server (the setting
 * navi.playback.server, here a server on this machine) for the device's collected tasks and lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePlaybackTaskDialogTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void panelButtonListsTheCollectedTasksFromTheServer() throws IOException {
        final List<String> queries = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/navi/tasklistV2", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"status\":0,\"data\":{\"count\":1,\"list\":[{\"id\":\"task-7\",\"uuid\":\"u1\","
                    + "\"startTime\":1000,\"endTime\":3000}]}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("navi.playback.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        View button = LocalPlaybackTaskDialogTest.openPlaybackPanel("在线收藏回溯");
        assertNotNull(button);
        button.performClick();

        AlertDialog list = LocalPlaybackTaskDialogTest.await(ShadowAlertDialog::getLatestAlertDialog);
        assertNotNull(list);
        assertEquals(1, list.getListView().getAdapter().getCount());
        assertTrue(String.valueOf(list.getListView().getAdapter().getItem(0)).startsWith("task-7"));
        assertEquals(1, queries.size());
        assertTrue(queries.get(0), queries.get(0).contains("isCollect=1"));
    }
}
