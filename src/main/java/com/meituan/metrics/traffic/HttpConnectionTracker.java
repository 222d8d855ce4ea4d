/*
 * Callbacks through which a tracked HTTP connection reports request and response headers, byte
 * counts, details, errors and disconnect. It also has hooks that return replacement streams for
 * the connection's body input and output.
 */
package com.meituan.metrics.traffic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface HttpConnectionTracker {

    void onRequest(String dns, Map<String, List<String>> header);

    void onResponse(int responseCode, String responseMessage, Map<String, List<String>> header);

    void recordDetail(TrafficRecord.Detail detail);

    InputStream wrapInputStream(InputStream baseStream);

    OutputStream wrapOutputStream(OutputStream baseStream);

    void onRequestBytes(long bytes);

    void onResponseBytes(long bytes);

    void error(Throwable error);

    void disconnect();
}
