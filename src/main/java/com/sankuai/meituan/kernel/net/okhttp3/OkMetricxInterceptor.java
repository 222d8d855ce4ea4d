package com.sankuai.meituan.kernel.net.okhttp3;

import com.meituan.metrics.traffic.HttpConnectionTracker;
import com.meituan.metrics.traffic.HttpTracker;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.util.RequestContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Okio;

/**
 * Books each call's traffic with the metrics traffic monitor, under the client's name: the bytes
 * sent, and the bytes received as the caller reads the body. While the call runs below it, the
 * calling thread carries the call's request context, whose tags the lower layers fill.
 */
public class OkMetricxInterceptor implements Interceptor {
    private final String clientType;

    public OkMetricxInterceptor(String clientType) {
        this.clientType = clientType;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpConnectionTracker tracker = HttpTracker.createConnectionTracker(request.url().toString(), MetricsTrafficManager.getInstance());
        TrafficRecord.Detail detail = new TrafficRecord.Detail();
        detail.clientType = clientType;
        tracker.recordDetail(detail);
        tracker.onRequest(request.method(), request.headers().toMultimap());
        if (request.body() != null && request.body().contentLength() > 0) {
            tracker.onRequestBytes(request.body().contentLength());
        }
        Response response;
        RequestContext.begin();
        try {
            response = chain.proceed(request);
        } catch (IOException | RuntimeException e) {
            tracker.error(e);
            throw e;
        } finally {
            RequestContext.end();
        }
        tracker.onResponse(response.code(), response.message(), response.headers().toMultimap());
        ResponseBody body = response.body();
        if (body == null) {
            tracker.disconnect();
            return response;
        }
        ResponseBody tracked = ResponseBody.create(body.contentType(), body.contentLength(),
                Okio.buffer(Okio.source(tracker.wrapInputStream(body.byteStream()))));
        return response.newBuilder().body(tracked).build();
    }
}
