/*
 * An OkHttp Dns whose lookup hands each host name to the resolve logic of BaseDns. The nested
 * Builder gathers optional collaborators, and build fills in any that were not set. The defaults
 * are the default logger, a new SystemNameService, an HttpNameService given the current network
 * state and a new HostsCache, and a DefaultDnsAdopter over the configured host list.
 */
package com.meituan.android.httpdns;

import android.content.Context;

import com.squareup.okhttp.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class HttpDns extends BaseDns implements Dns {

    /**
     * Private, so instances come only from Builder.build.
     */
    private HttpDns(Logger logger, SystemNameService systemNameService, HttpNameService httpNameService,
                    DnsAdopter dnsAdopter, IDnsListener listener) {
        super(logger, systemNameService, httpNameService, dnsAdopter, listener);
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return resolve(hostname);
    }

    public static final class Builder {

        private Logger logger;
        /**
         * Used only when no DnsAdopter is supplied, to build the default DefaultDnsAdopter.
         */
        private List<String> hosts;
        private SystemNameService systemNameService;
        private HttpNameService httpNameService;
        private DnsAdopter dnsAdopter;
        private IDnsListener listener;

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder setDnsAdopter(DnsAdopter dnsAdopter) {
            this.dnsAdopter = dnsAdopter;
            return this;
        }

        public Builder setHosts(List<String> hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder setSystemNameService(SystemNameService systemNameService) {
            this.systemNameService = systemNameService;
            return this;
        }

        public Builder setHttpNameService(HttpNameService httpNameService) {
            this.httpNameService = httpNameService;
            return this;
        }

        public Builder setListener(IDnsListener listener) {
            this.listener = listener;
            return this;
        }

        public HttpDns build(Context context) {
            if (logger == null) {
                logger = Logger.DEFAULT_LOGGER;
            }
            if (systemNameService == null) {
                systemNameService = new SystemNameService();
            }

            // The network state is read before the receiver is registered. The context null check
            // guards only the registration, not this read.
            NetState netState = NetworkMonitor.getCurrentNetworkState(context);
            if (context != null) {
                NetworkStateReceiver.initNetworkStateReceiver(context);
            }

            // A caller-supplied HttpNameService is used as given, so the network state read above
            // reaches only the default one.
            if (httpNameService == null) {
                httpNameService = new HttpNameService(logger, netState, new HostsCache());
            }
            if (dnsAdopter == null) {
                dnsAdopter = new DefaultDnsAdopter(hosts);
            }
            // listener is passed on as set and may be null; no default is made for it.
            return new HttpDns(logger, systemNameService, httpNameService, dnsAdopter, listener);
        }
    }
}
