package com.sankuai.statictunnel.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign async request message.
 */
public class RequestMessage {

    // Request method
    public String method;

    // url
    public String url;

    // path
    public String path;

    // headers
    public Map<String, String> headers;


    /**
     * Request object for sign.
     *
     * @param method  The http request method. such as GET.
     * @param url     The url without query and hash but contains path.
     * @param path    The absolute path in the url. used for sign.
     * @param headers Map of header fields. key->value pairs
     */
    public RequestMessage(String url, String path, String method, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.path = path;
        // A null map is replaced with an empty one, so putHeader never sees null. A non-null map
        // is kept as given, so putHeader writes into the caller's map.
        if (headers == null) {
            this.headers = new HashMap<>();
        } else {
            this.headers = headers;
        }
    }

    /**
     * Put header to request message.
     */
    public void putHeader(String key, String value) {
        headers.put(key, value);
    }
}
