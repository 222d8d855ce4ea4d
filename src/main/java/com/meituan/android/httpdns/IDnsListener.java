package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.util.List;

/**
 * Hears each resolved name: the addresses and whether the HTTP DNS service gave them.
 */
public interface IDnsListener {
    void onResolved(String hostname, List<InetAddress> addresses, boolean fromHttpDns);
}
