// The IM SDK HTTP layer's connection factory: plain java.net connections.
package com.sankuai.xm.network.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

    public static HttpConnection openConnection(String url) throws IOException {
        return new HttpConnection((HttpURLConnection) new URL(url).openConnection());
    }
}
