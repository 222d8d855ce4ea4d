package com.dianping.picassocontroller.vc;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The live hosts by id, for results that come back from the JS side after the caller has gone.
 */
public class PCSHostManager {
    private static final ConcurrentHashMap<String, PCSHost> hosts = new ConcurrentHashMap<>();

    /** The host with this id, or null once it is gone. */
    public static PCSHost getHost(String hostId) {
        return hostId == null ? null : hosts.get(hostId);
    }
}
