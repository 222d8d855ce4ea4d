package com.meituan.android.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Resolves host names for the static tunnel. There is no HTTP-DNS server to ask, so every name
 * goes to the system resolver. Each lookup is logged.
 */
public class HttpDnsManager {

    private final Context context;
    private final Logger logger;
    private final SystemNameService systemNameService = new SystemNameService();

    HttpDnsManager(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = systemNameService.resolveAll(hostname);
        logger.log("lookup " + hostname + " -> " + addresses);
        return addresses;
    }

    public static final class Builder {
        private Logger logger = Logger.DEFAULT_LOGGER;

        public Builder setLogger(Logger logger) {
            if (logger != null) {
                this.logger = logger;
            }
            return this;
        }

        public HttpDnsManager build(Context context) {
            return new HttpDnsManager(context, logger);
        }
    }
}
