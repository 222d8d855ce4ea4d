/*
 * Opens URL connections. They are routed through NvMock with the mock service only when debug mode
 * and the shared mock flag are both on, and through normal URL handling otherwise. A null argument
 * returns null rather than throwing.
 */
package com.dianping.nvnetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * NVNetwork 网络库工厂，Debug模式下支持网络Mock功能
 */
public final class NvURLConnectionFactory {

    public static URLConnection openConnection(URL url) throws IOException {
        if (url == null) {
            return null;
        }
        if (NVGlobal.debug() && RxNVNetworkMockInterceptor.getInstance().mockEnabled) {
            return NvMock.openConnection(url, RxNVNetworkMockInterceptor.getMockService());
        } else {
            return url.openConnection();
        }
    }

    public static URLConnection openConnection(String url) throws IOException {
        if (url == null) {
            return null;
        }
        // A malformed string makes the URL constructor throw MalformedURLException, which is an
        // IOException, so callers handle it like other open failures.
        return openConnection(new URL(url));
    }
}
