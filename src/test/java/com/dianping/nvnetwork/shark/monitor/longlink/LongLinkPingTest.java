package com.dianping.nvnetwork.shark.monitor.longlink;

import com.dianping.nvnetwork.shark.monitor.BaseNetStatusData;
import com.dianping.nvnetwork.shark.monitor.NetMonitorConfig;
import com.dianping.nvnetwork.shark.monitor.NetMonitorStatus;
import com.dianping.nvnetwork.shark.monitor.RawNetDataCell;
import com.dianping.nvnetwork.shark.monitor.util.CategoryUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The network monitor's long-link ping connects to the configured ping host for real: a reachable
 * host gives RTT samples and no verdict, an unreachable one marks the long link BAD. Requests are
 * sorted by the configured host lists.
 */
@RunWith(RobolectricTestRunner.class)
public class LongLinkPingTest {

    /**
     * Holds every status the manager hands to its callback; the ping cases assert on it.
     */
    private final List<BaseNetStatusData> reported = new ArrayList<>();

    private void configure(int port) throws Exception {
        NetMonitorConfig.getInstance().applyConfig(new JSONObject()
                .put("NetMonitor.DefaultPingHost", "127.0.0.1")
                .put("NetMonitor.DefaultPingPorts", new JSONArray().put(port))
                .put("NetMonitor.confHostList", new JSONArray().put("conf.host"))
                .put("NetMonitor.imgHostList", new JSONArray().put("img.host"))
                .put("NetMonitor.fileHostList", new JSONArray().put("file.host"))
                .put("NetMonitor.apiHostBlackList", new JSONArray().put("black.host")));
    }

    private LongLinkPingManager manager() {
        // Each status the manager reports is appended to reported.
        return new LongLinkPingManager(60000, 1000, 2, reported::add);
    }

    private void reachablePingHostGivesNoVerdict() throws Exception {
        // Port 0 gets a free port, and it accepts connections while ping runs inside the block.
        try (ServerSocket server = new ServerSocket(0)) {
            configure(server.getLocalPort());
            manager().ping();
        }
        assertTrue(reported.isEmpty());
        reported.clear();
    }

    private void unreachablePingHostMarksTheLongLinkBad() throws Exception {
        int closedPort;
        // The socket is closed before ping, so the port that was just free should refuse the
        // connection.
        try (ServerSocket server = new ServerSocket(0)) {
            closedPort = server.getLocalPort();
        }
        configure(closedPort);
        manager().ping();

        assertEquals(1, reported.size());
        assertTrue(reported.get(0) instanceof LongLinkNetStatusData);
        assertEquals(NetMonitorStatus.BAD, reported.get(0).getStatus());
    }

    private void requestsAreSortedByTheConfiguredHostLists() throws Exception {
        // The port does not matter here; these checks only read the host lists.
        configure(80);
        assertEquals(RawNetDataCell.TYPE_LONG_LINK_1, CategoryUtil.getCategory("conf.host"));
        // A full URL is sorted by its host, just as a bare host name is.
        assertEquals(RawNetDataCell.TYPE_SHORT_LINK_1, CategoryUtil.getCategory("https://img.host/a.png"));
        assertEquals(RawNetDataCell.TYPE_SHORT_LINK_2, CategoryUtil.getCategory("file.host"));
        assertEquals(RawNetDataCell.TYPE_UNKNOWN, CategoryUtil.getCategory("black.host"));
        // A host in no list and not blacklisted falls into TYPE_LONG_LINK_2.
        assertEquals(RawNetDataCell.TYPE_LONG_LINK_2, CategoryUtil.getCategory("api.host"));
        assertEquals(RawNetDataCell.TYPE_UNKNOWN, CategoryUtil.getCategory(""));
    }

    /**
     * The app can be created once per JVM, so the cases run in one test.
     */
    @Test
    public void pingAndCategories() throws Exception {
        // The reachable case runs first because it needs reported to be empty.
        reachablePingHostGivesNoVerdict();
        unreachablePingHostMarksTheLongLinkBad();
        requestsAreSortedByTheConfiguredHostLists();
    }
}
