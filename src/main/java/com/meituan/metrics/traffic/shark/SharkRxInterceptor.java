/*
 * Counts the traffic of each request and response made through the network service's Rx
 * interceptor chain. For every request it creates an HttpConnectionTracker and reports the method,
 * headers and body size. If the body size is not known up front, it reads the body and then
 * rewinds or replaces it. The response's status, headers and byte count are reported in a map
 * step, and errors go to the tracker. onWrapper installs the interceptor on a
 * NVDefaultNetworkService.Builder.
 */
package com.meituan.metrics.traffic.shark;

import androidx.annotation.Keep;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.metrics.traffic.HttpConnectionTracker;
import com.meituan.metrics.traffic.HttpTracker;
import com.meituan.metrics.traffic.MetricsTrafficManager;
import com.meituan.metrics.traffic.reflection.ReflectWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@Keep
public class SharkRxInterceptor implements RxInterceptor, ReflectWrapper {

    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open, so the caller
     * still owns the input stream and can reset it.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buff = new byte[1024];
        int len;
        while ((len = in.read(buff)) > -1) {
            out.write(buff, 0, len);
        }
    }

    /**
     * Wraps each value in a one-element immutable list to fit the tracker's header shape. A null
     * map gives an empty map, so the tracker never receives null headers.
     */
    private Map<String, List<String>> toMultiMap(Map<String, String> map) {
        Map<String, List<String>> multiMap = new HashMap<>();
        if (map == null) {
            return multiMap;
        }
        for (String key : map.keySet()) {
            multiMap.put(key, Collections.singletonList(map.get(key)));
        }
        return multiMap;
    }

    @Override
    public Observable<Response> intercept(RxChain rxChain) {
        Request request = rxChain.request();
        // A new tracker is made for each intercepted request and is captured by the response and
        // error callbacks below, which tie all events of one exchange together.
        final HttpConnectionTracker tracker = HttpTracker.create(request.url(), MetricsTrafficManager.getInstance());
        tracker.onRequest(request.method(), toMultiMap(request.headers()));
        InputStream requestInputStream = request.input();
        if (requestInputStream != null) {
            try {
                // When the stream reports available bytes, that count is recorded without reading
                // the body.
                if (requestInputStream.available() > 0) {
                    tracker.onRequestBytes(requestInputStream.available());
                } else {
                    // Size unknown: read the body to count it, then rewind or replace the stream
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (requestInputStream.markSupported()) {
                        // The read limit of Integer.MAX_VALUE lets reset rewind even after the
                        // whole body has been read.
                        requestInputStream.mark(Integer.MAX_VALUE);
                    }
                    copy(requestInputStream, out);
                    tracker.onRequestBytes(out.size());
                    if (requestInputStream.markSupported()) {
                        requestInputStream.reset();
                    } else {
                        // The original stream has been consumed and cannot rewind. It is swapped
                        // for an in-memory copy so the chain still sends the full body, and the
                        // rebuilt request is what proceed receives.
                        request = request.newBuilder().input(new ByteArrayInputStream(out.toByteArray())).build();
                    }
                }
            } catch (IOException e) {
                // A read failure is only printed, and the request still proceeds.
                e.printStackTrace();
            }
        }

        return rxChain.proceed(request).map(new Func1<Response, Response>() {
            @Override
            public Response call(Response response) {
                tracker.onResponse(response.statusCode(), "", toMultiMap(response.headers()));
                // The response size is the length of the result array, or 0 when there is no
                // result.
                tracker.onResponseBytes(response.result() != null ? response.result().length : 0L);
                return response;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // doOnError only observes the error, so the error still reaches the subscriber.
                tracker.error(throwable);
            }
        });
    }

    @Override
    public void onWrapper(Object instance) {
        // Other instance types are ignored.
        if (instance instanceof NVDefaultNetworkService.Builder) {
            ((NVDefaultNetworkService.Builder) instance).addRxInterceptor(this);
        }
    }
}
