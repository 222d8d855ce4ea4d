package com.dianping.nvnetwork;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

/**
 * Opens a URL connection through the debug mock: to the mock host instead of the URL's own, with
 * the headers the mock adds (the original host, where auto-inject is on).
 */
final class NvMock {

    static URLConnection openConnection(URL url, RxNVNetworkMockInterceptor mockService) throws IOException {
        Request request = mockService.mockRequest(new Request.Builder().url(url.toString()).build());
        URLConnection connection = new URL(request.url()).openConnection();
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
