// Stand-in for the long-connection network SDK's default service, a network engine: keeps what the app
// configures (interceptors, mock switch). exec runs a request through the configured Rx interceptors, in
// the order added, and then sends it as plain HTTP (no long connection, no engine cache here); the answer,
// whatever its status, is the response; a request that gets no answer ends with status -100 and the
// exception as error. Progress goes out on the SDK's RxBus.
package com.dianping.nvnetwork;

import android.content.Context;

import com.dianping.nvnetwork.cache.RxCacheService;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;
import com.dianping.nvnetwork.util.RxBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class NVDefaultNetworkService implements NVNetworkService {
    private final Context context;
    private final boolean mockEnabled;
    private final List<Interceptor> interceptors;
    private final List<RxInterceptor> rxInterceptors;

    NVDefaultNetworkService(Builder builder) {
        this.context = builder.context;
        this.mockEnabled = builder.mockEnabled;
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.rxInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.rxInterceptors));
    }

    public Context getContext() {
        return context;
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }

    /**
     * exec runs only the Rx interceptors; this list is kept and returned but never called here.
     */
    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public List<RxInterceptor> rxInterceptors() {
        return rxInterceptors;
    }

    private final RxCacheService cacheService = new RxCacheService();
    /**
     * Request id to live subscription, so abort can cancel a request still in flight; a result
     * removes its entry.
     */
    private final ConcurrentHashMap<String, Subscription> running = new ConcurrentHashMap<>();

    public RxCacheService cacheService() {
        return cacheService;
    }

    /** The request through the interceptors and over HTTP; one response, on the subscriber's thread. */
    public Observable<Response> exec(final Request request) {
        // The chain is built at each subscription, so every subscriber sends the request again.
        return Observable.defer(() -> new Chain(0, request).proceed(request));
    }

    /**
     * No scheduler is applied, so the whole request runs on the calling thread, which blocks until
     * the response.
     */
    public Response execSync(Request request) {
        return exec(request).toBlocking().first();
    }

    /** Runs the request on the I/O scheduler; success is a 2xx answer without error. */
    public void exec(final Request request, final RequestHandler handler) {
        Subscription subscription = exec(request).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Response>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                running.remove(request.reqId());
                handler.onFailure(request, new Response.Builder().statusCode(-100).error(e).build());
            }

            @Override
            public void onNext(Response response) {
                running.remove(request.reqId());
                if (response.isSuccess()) {
                    handler.onSuccess(request, response);
                } else {
                    handler.onFailure(request, response);
                }
            }
        });
        // Kept under the request id so abort can find and unsubscribe it.
        if (!subscription.isUnsubscribed()) {
            running.put(request.reqId(), subscription);
        }
    }

    public void abort(Request request) {
        if (request == null) {
            return;
        }
        Subscription subscription = running.remove(request.reqId());
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private class Chain implements RxInterceptor.RxChain {
        private final int index;
        private final Request request;

        Chain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Observable<Response> proceed(Request request) {
            // Each chain hands the request to the interceptor at its index; past the last one,
            // send runs. With two interceptors, chains 0 and 1 intercept and chain 2 sends.
            if (index < rxInterceptors.size()) {
                return rxInterceptors.get(index).intercept(new Chain(index + 1, request));
            }
            return Observable.fromCallable(() -> send(request));
        }
    }

    private static Response send(Request request) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url()).openConnection();
            if (conn instanceof HttpsURLConnection) {
                if (request.sslSocketFactory() != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(request.sslSocketFactory());
                }
                if (request.hostnameVerifier() != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(request.hostnameVerifier());
                }
            }
            // A timeout of zero or below falls back to 30000 ms, used for connecting and again for
            // reading.
            int timeout = request.timeout() > 0 ? request.timeout() : 30000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            String method = request.method() == null ? "GET" : request.method();
            conn.setRequestMethod(method);
            if (request.headers() != null) {
                for (Map.Entry<String, String> header : request.headers().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream body = request.input();
            if (body != null && !"GET".equals(method) && !"HEAD".equals(method)) {
                conn.setDoOutput(true);
                int total = body.available();
                OutputStream out = conn.getOutputStream();
                byte[] buffer = new byte[4096];
                int done = 0;
                for (int n; (n = body.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    RxBus.getInstance().post(new RxDefaultHttpService.Progress(request.reqId(), done, total));
                }
                out.close();
            }
            int status = conn.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // For status 400 and above the error stream is read, so a failed answer still carries
            // its body as result.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            byte[] data = bytes.toByteArray();
            return new Response.Builder().statusCode(status).headers(headers).result(data).rawData(data).build();
        } catch (IOException e) {
            // Only an IOException becomes a -100 response here; other exceptions reach the
            // subscriber's onError, which also reports -100.
            return new Response.Builder().statusCode(-100).error(e).build();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static class Builder {
        private final Context context;
        private boolean mockEnabled;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<RxInterceptor> rxInterceptors = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableMock(boolean enable) {
            this.mockEnabled = enable;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            if (interceptor != null) {
                rxInterceptors.add(interceptor);
            }
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
