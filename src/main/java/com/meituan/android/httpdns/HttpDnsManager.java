package com.meituan.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names through the HTTP DNS resolver ({@link HttpDns}): names that its adopter
 * allows are asked of the service at the setting httpdns.server, the others (and all of them
 * without that setting) go to the system resolver. Each lookup is logged.
 */
public class HttpDnsManager {

    private final Logger logger;
    private final HttpDns httpDns;

    HttpDnsManager(Context context, Logger logger, DnsAdopter dnsAdopter) {
        this.logger = logger;
        this.httpDns = new HttpDns.Builder().setLogger(logger).setDnsAdopter(dnsAdopter).build(context);
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = httpDns.lookup(hostname);
        logger.log("lookup " + hostname + " -> " + addresses);
        return addresses;
    }

    public static final class Builder {
        private Logger logger = Logger.DEFAULT_LOGGER;
        private DnsAdopter dnsAdopter;

        public Builder setLogger(Logger logger) {
            if (logger != null) {
                this.logger = logger;
            }
            return this;
        }

        public Builder setDnsAdopter(DnsAdopter dnsAdopter) {
            this.dnsAdopter = dnsAdopter;
            return this;
        }

        public HttpDnsManager build(Context context) {
            return new HttpDnsManager(context, logger, dnsAdopter);
        }
    }
}
