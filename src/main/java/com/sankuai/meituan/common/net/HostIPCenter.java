/*
 * Keeps a process-wide map from host name to the IP last recorded for it. MTSocketFactory sockets
 * fill the map as they connect, and getIp reads it back. The singleton is created lazily with
 * double-checked locking. The map is concurrent so connecting threads and readers can share it.
 * resolveHost is a separate static DNS lookup that does not touch the map.
 */
package com.sankuai.meituan.common.net;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostIPCenter {
    /**
     * volatile so the double-checked lookup in getInstance never sees a partly built instance.
     */
    private static volatile HostIPCenter instance;
    private Map<String, String> hostIpMap = new ConcurrentHashMap<String, String>();

    private void putHostIp(String host, String ip) {
        // Empty hosts or IPs are dropped; ConcurrentHashMap would also reject null.
        if (isEmpty(host) || isEmpty(ip)) {
            return;
        }

        // A later connection to the same host replaces the earlier IP.
        hostIpMap.put(host, ip);
    }

    public static HostIPCenter getInstance() {
        if (instance == null) {
            synchronized (HostIPCenter.class) {
                if (instance == null) {
                    instance = new HostIPCenter();
                }
            }
        }
        return instance;
    }

    public static List<String> resolveHost(String hostname) {
        if (isEmpty(hostname)) {
            return null;
        }

        try {
            List<String> ips = new ArrayList<String>();

            // getAllByName blocks on DNS. An unknown host returns null, and a host that resolves
            // to two addresses gives a two-item list.
            InetAddress[] inetAddrs = InetAddress.getAllByName(hostname);
            for (InetAddress a : inetAddrs) {
                String s = a.getHostAddress();
                if (!isEmpty(s))
                    ips.add(s);
            }

            return ips;
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public String getIp(String host) {
        // Returns null for an empty host or for one never recorded.
        if (isEmpty(host)) {
            return null;
        }

        if (hostIpMap.containsKey(host)) {
            return hostIpMap.get(host);
        }
        return null;
    }

    void recordAddress(SocketAddress socketAddress) {
        if (socketAddress instanceof InetSocketAddress) {
            final InetSocketAddress address = (InetSocketAddress) socketAddress;
            // Unresolved socket addresses carry no InetAddress and are not recorded.
            if (address.getAddress() != null) {
                // getHostName may do a reverse lookup when the address was built from an IP only.
                putHostIp(address.getHostName(), address.getAddress().getHostAddress());
            }
        }
    }

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
