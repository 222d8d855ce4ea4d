/*
 * Supplies the single server address that the base service connects to, read from the pike.server
 * system property on each call. An unset or malformed value gives an empty list, and a closed
 * tunnel gives null.
 */
package com.dianping.sdk.pike.service;

import android.content.Context;

import com.dianping.sdk.pike.PikeLogger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;

/**
 * The pike tunnel service to the pike server that the setting {@link #SERVER_PROPERTY} names
 * ("host:port").
 */
public class PikeTunnelService extends PikeBaseTunnelService {
    public static final String SERVER_PROPERTY = "pike.server";

    private static final String TAG = "PikeTunnelService";

    public PikeTunnelService(Context context) {
        super(context, TAG);
    }

    @Override
    public List<SocketAddress> getSocketAddresses() {
        if (tunnelAdapter == null || tunnelAdapter.isClosed()) {
            return null;
        }
        String server = System.getProperty(SERVER_PROPERTY);
        int colon = server == null ? -1 : server.lastIndexOf(':');
        // Splitting at the last colon turns "example.com:80" into host example.com and port 80; a
        // value with no colon, or one that starts with a colon, is refused.
        if (colon <= 0) {
            PikeLogger.d(TAG, "no pike server set (" + SERVER_PROPERTY + ")");
            return Collections.emptyList();
        }
        return Collections.<SocketAddress>singletonList(new InetSocketAddress(server.substring(0, colon),
                Integer.parseInt(server.substring(colon + 1))));
    }
}
