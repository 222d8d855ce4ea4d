package com.meituan.metrics.traffic;

import com.meituan.metrics.traffic.trace.MetricsTrafficListener;

import java.util.List;
import java.util.Map;

/**
 * Hears each finished request: its url, the bytes it sent and received, and the request's and the
 * response's headers.
 */
public interface OnTrafficInterceptedListener extends MetricsTrafficListener {
    void onTrafficIntercepted(String url, long upStream, long downStream,
                              Map<String, List<String>> requestHeaders, Map<String, List<String>> responseHeaders);
}
