package com.meituan.android.httpdns;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HTTP DNS answers by domain, for the connection they were got on.
 */
class HostsCache {
    private final Map<String, DnsRecord> records = new ConcurrentHashMap<>();

    DnsRecord get(String hostname) {
        return records.get(hostname);
    }

    void put(String hostname, DnsRecord record) {
        records.put(hostname, record);
    }

    void clear() {
        records.clear();
    }
}
