/*
 * Resolves one domain through the HTTP DNS service: resolve asks lookupRecord for a fresh answer,
 * which comes from the shared HostsCache or from a new HTTP query that ResponseProcessor parses
 * into a DnsRecord. IPOptimize's ranked addresses win when it has any; otherwise the raw lists are
 * filtered by the device's address family and ordered by the IPv6 preference. The instance
 * registers with NetworkMonitor, so a connection change empties the cache and updates the state
 * lookupRecord checks.
 */
package com.meituan.android.httpdns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the HTTP DNS service (the setting httpdns.server; none by default, and then every name goes
 * to the system resolver) for a domain's addresses, keeps each answer until its ttl runs out or the
 * connection changes, and ranks the addresses through IP optimisation. A host that fails three
 * times is not asked for again.
 */
public class HttpNameService extends HttpNameServiceBase implements NetworkStateChangeListener {
    private static final int DEFAULT_TIMEOUT_MS = 5000;

    private final Logger logger;
    private volatile NetState netState;
    private final HostsCache hostsCache;
    private final IPOptimize ipOptimize;
    private final FailedDowngrade failedDowngrade = new FailedDowngrade();

    public HttpNameService(Logger logger, NetState netState, HostsCache hostsCache) {
        this.logger = logger;
        this.netState = netState;
        this.hostsCache = hostsCache;
        this.ipOptimize = new IPOptimize(logger);
        NetworkMonitor.addListener(this);
    }

    /**
     * Cached answers belong to the old connection, so all of them are dropped; the proxy flag is
     * not used.
     */
    @Override
    public void onNetworkStateChanged(NetState status, boolean isProxyUse) {
        netState = status;
        hostsCache.clear();
    }

    /**
     * The domain's addresses from the service, null when it has none.
     */
    List<InetAddress> resolve(String hostname) {
        DnsRecord record = lookupRecord(hostname);
        if (record == null) {
            return null;
        }
        int family = getIpFamily();
        List<InetAddress> optimized = ipOptimize.getOptimizedIps(family, record);
        if (optimized != null && !optimized.isEmpty()) {
            return optimized;
        }
        // Family 1 (IPv6 only) skips the IPv4 list and family 0 (IPv4 only) the IPv6 list. With
        // family 2, one IPv4 and one IPv6 entry and no IPv6 priority, the IPv4 address comes
        // first. Rejected strings are dropped, so a record whose strings all fail gives an empty
        // list, not null.
        List<InetAddress> v4 = toAddresses(hostname, family == 1 ? null : record.getIpv4(), true);
        List<InetAddress> v6 = toAddresses(hostname, family == 0 ? null : record.getIpv6(), false);
        List<InetAddress> result = new ArrayList<>();
        if (HttpDnsBaseConfig.getInstance().isIpv6Priority()) {
            result.addAll(v6);
            result.addAll(v4);
        } else {
            result.addAll(v4);
            result.addAll(v6);
        }
        return result;
    }

    private static List<InetAddress> toAddresses(String hostname, List<String> ips, boolean isIpv4) {
        List<InetAddress> result = new ArrayList<>();
        if (ips != null) {
            for (String ip : ips) {
                InetAddress address = BaseDns.createInetAddress(hostname, ip, isIpv4);
                if (address != null) {
                    result.add(address);
                }
            }
        }
        return result;
    }

    private DnsRecord lookupRecord(String hostname) {
        DnsRecord cached = hostsCache.get(hostname);
        if (cached != null && !cached.isExpired()) {
            return cached;
        }
        // No server setting, no connection, or a host FailedDowngrade has turned off all return
        // null; an expired cached record is left in place then.
        String server = System.getProperty("httpdns.server");
        if (TextUtils.isEmpty(server) || netState == NetState.NONE || !failedDowngrade.isAvailable(hostname)) {
            return null;
        }
        DnsEvent event = new DnsEvent();
        event.hostname = hostname;
        // Made this thread's current event before the query, so DnsEvent.current() on the calling
        // thread shows what happened; ResponseProcessor gets it to fill in.
        DnsEvent.setCurrent(event);
        DnsRecord record = null;
        try {
            record = ResponseProcessor.parseResponse(query(server, hostname), hostname, event);
        } catch (Throwable e) {
            DnsEvent.setErrorType(event, "networkError");
            DnsEvent.setErrorDetail(event, String.valueOf(e));
        }
        if (record == null || (Utils.isEmpty(record.getIpv4()) && Utils.isEmpty(record.getIpv6()))) {
            failedDowngrade.increaseFailCount(hostname, 2);
            logger.log("httpdns failed: " + event);
            return null;
        }
        // The optimizer also gets the earlier cached record, which may be expired or null.
        ipOptimize.optimize(hostname, cached, record);
        hostsCache.put(hostname, record);
        logger.log("httpdns " + event);
        return record;
    }

    private static String query(String server, String hostname) throws Exception {
        int timeout = HttpDnsBaseConfig.getInstance().getHttpTimeout();
        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT_MS;
        }
        URL url = new URL(server + "?dm=" + URLEncoder.encode(hostname, "UTF-8") + HttpDnsConfig.appParams());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            // Only 2xx statuses are read; a 404 gives 404 / 100 = 4, so null is returned and
            // parseResponse receives null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try (InputStream in = connection.getInputStream()) {
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
