/*
 * Decides per host whether HTTP DNS may be used. A null or empty host list admits every host, and
 * otherwise only listed hosts are admitted. Reported results are ignored.
 */
package com.meituan.android.httpdns;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDnsAdopter implements DnsAdopter {

    public DefaultDnsAdopter(List<String> hosts) {
        new CopyOnWriteArrayList<>();
        this.hosts = hosts;
    }

    private List<String> hosts;

    @Override
    public synchronized boolean isAllowed(String host) {
        return hosts == null || hosts.isEmpty() || hosts.contains(host);
    }

    @Override
    public synchronized void recordResult(String host, int longestRequestTime) {
        // DO NOTHING
    }
}
