/*
 * Plugs NV connections in behind java.net.URL: openConnection picks NVHttpCon for http and
 * NVHttpsConn for https, each bound to the service given at construction. Other schemes throw
 * IllegalArgumentException. The proxy overload always throws, so a proxy cannot be chosen per
 * call.
 */
package com.dianping.nvnetwork;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class NVURLStream extends URLStreamHandler {

    private NVNetworkService service;

    public NVURLStream(NVNetworkService service) {
        this.service = service;
    }

    HttpURLConnection createConnection(URL url) {
        String protocol = url.getProtocol();
        if (protocol.equals("http")) {
            return new NVHttpCon(url, service);
        }
        if (protocol.equals("https")) {
            // The HTTPS wrapper builds its own NVHttpCon inside, so both branches end with the
            // same underlying connection type.
            return new NVHttpsConn(url, service);
        }
        throw new IllegalArgumentException("Unexpected protocol: " + protocol);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return createConnection(url);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        throw new UnsupportedOperationException("unsupported set proxy operation");
    }
}
