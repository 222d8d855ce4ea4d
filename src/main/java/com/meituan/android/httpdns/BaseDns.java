/*
 * Resolves a host name to addresses. An IP literal is wrapped directly without any lookup.
 * Otherwise the HTTP DNS service is tried when the global config is enabled, the host is not
 * blacklisted and the adopter allows it, and the adopter is told how long that took. A null or
 * empty answer falls back to the system resolver. Every non-literal resolution is logged and
 * passed to the optional listener with a flag naming its source.
 */
package com.meituan.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

/**
 * Resolves a name: through the HTTP DNS service where the adopter allows the host and the config
 * doesn't block it, else (or when the service has no answer) through the system resolver.
 */
abstract class BaseDns {
    private final Logger logger;
    private final SystemNameService systemNameService;
    private final HttpNameService httpNameService;
    private final DnsAdopter dnsAdopter;
    private final IDnsListener listener;

    BaseDns(Logger logger, SystemNameService systemNameService, HttpNameService httpNameService,
            DnsAdopter dnsAdopter, IDnsListener listener) {
        this.logger = logger;
        this.systemNameService = systemNameService;
        this.httpNameService = httpNameService;
        this.dnsAdopter = dnsAdopter;
        this.listener = listener;
    }

    List<InetAddress> resolve(String hostname) throws UnknownHostException {
        if (IPAddressUtil.isIpv4Address(hostname) || IPAddressUtil.isIpv6Address(hostname)) {
            return Collections.singletonList(createInetAddress(hostname, hostname, IPAddressUtil.isIpv4Address(hostname)));
        }
        HttpDnsBaseConfig config = HttpDnsBaseConfig.getInstance();
        if (config.isEnable() && !config.isInBlackList(hostname) && dnsAdopter.isAllowed(hostname)) {
            long start = System.currentTimeMillis();
            List<InetAddress> addresses = httpNameService.resolve(hostname);
            // The elapsed milliseconds are recorded whether or not the service found addresses.
            dnsAdopter.recordResult(hostname, (int) (System.currentTimeMillis() - start));
            if (addresses != null && !addresses.isEmpty()) {
                notifyResolved(hostname, addresses, true);
                return addresses;
            }
        }
        // Reached when HTTP DNS is not allowed for this host or gave no answer; the listener then
        // hears false.
        List<InetAddress> addresses = systemNameService.resolveAll(hostname);
        notifyResolved(hostname, addresses, false);
        return addresses;
    }

    private void notifyResolved(String hostname, List<InetAddress> addresses, boolean fromHttpDns) {
        logger.log("resolved " + hostname + (fromHttpDns ? " by httpdns: " : " by system: ") + addresses);
        // The listener is optional; logging happens either way.
        if (listener != null) {
            listener.onResolved(hostname, addresses, fromHttpDns);
        }
    }

    /**
     * An address of that literal under the host name; null when the literal isn't one.
     */
    static InetAddress createInetAddress(String hostname, String ip, boolean isIpv4) {
        // The parsers return null for text that is not a valid address literal.
        byte[] bytes = isIpv4 ? IPAddressUtil.parseIpv4(ip) : IPAddressUtil.parseIpv6(ip);
        if (bytes == null) {
            return null;
        }
        try {
            // getByAddress attaches the given name without a lookup and throws only for an address
            // of illegal length.
            return InetAddress.getByAddress(hostname, bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
