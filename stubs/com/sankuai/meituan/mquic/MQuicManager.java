// Stand-in for the QUIC library's manager, a native engine the host can't load: the library counts as not loaded
// (no 0-RTT), its socket is the tunnel kit's TCP socket (so a QUIC tunnel's frames go over TCP), and the config,
// switches and thread pool it is given are kept.
package com.sankuai.meituan.mquic;

import com.dianping.nvtunnelkit.kit.SocketKitDelegate;
import com.dianping.nvtunnelkit.nio.NIOSocketImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MQuicManager {
    private static volatile MQuicConfig quicConfig;
    private static final Map<Integer, Boolean> switches = new ConcurrentHashMap<>();
    private static volatile ExecutorService threadPool;

    public static SocketKitDelegate quicSocket() {
        return new NIOSocketImpl();
    }

    public static boolean isQuicLoadedOk() {
        return false;
    }

    public static boolean is0rttCompliant() {
        return false;
    }

    public static void setQuicConfig(MQuicConfig config) {
        quicConfig = config;
    }

    public static void setQuicSwitch(int key, boolean on) {
        switches.put(key, on);
    }

    public static synchronized void initQuicThreadPool(int size, boolean daemon) {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(Math.max(1, size), r -> {
                Thread thread = new Thread(r, "mquic");
                thread.setDaemon(daemon);
                return thread;
            });
        }
    }
}
