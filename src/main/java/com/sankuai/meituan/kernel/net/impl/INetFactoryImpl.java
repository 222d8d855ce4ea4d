package com.sankuai.meituan.kernel.net.impl;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.WebSocket;
import com.sankuai.reco.android.network.NVNetworkServiceSingleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The network kernel's factory: the call factory of each network stack by its key (OkHttp, the
 * long-connection service, or both), and call factories built for a business's injector.
 */
public class INetFactoryImpl implements INetFactory {
    private static final String TAG = "INetFactoryImpl";

    private final Map<String, RawCall.Factory> factories = new ConcurrentHashMap<>();
    private volatile OkHttpClient client;
    private volatile boolean initialized;

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public void configure(INetFactoryBuilder builder) {
        AppContextSingleton.setApplication(builder.getApplication());
    }

    /**
     * One factory per key, made on first use: okhttp keys run on the kernel's OkHttp client,
     * nvnetwork and mapi keys on the app's long-connection service, oknv on both.
     *
     * @throws IllegalArgumentException for a key that names no network stack
     */
    @Override
    public RawCall.Factory getRawCallFactory(String key) {
        RawCall.Factory factory = factories.get(key);
        if (factory == null) {
            if (DEFAULT_OKHTTP.equals(key) || OKHTTP.equals(key)) {
                factory = OkHttp3CallFactory.create(client());
            } else if (DEFAULT_NVNETWORK.equals(key) || NVNETWORK.equals(key) || MAPI.equals(key)) {
                factory = NVNetworkCallFactory.create(NVNetworkServiceSingleton.getInstance());
            } else if (OKNV.equals(key)) {
                factory = Ok3NvCallFactory.create(client(), NVNetworkServiceSingleton.getInstance());
            } else {
                throw new IllegalArgumentException("key: " + key + " not supported");
            }
            factories.put(key, factory);
        }
        return factory;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * This build has no network monitor service; its callers then report nothing.
     */
    @Override
    public IMonitorService getMonitorService() {
        return null;
    }

    @Override
    public WebSocket.Factory newWebSocketFactory(@NonNull WebSocketInjector injector) {
        final OkHttpClient webSocketClient = injectedClient(injector);
        return new WebSocket.Factory() {
            @Override
            public WebSocket newWebSocket(final Request request, final WebSocket.Listener listener) {
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
                for (Header header : request.headers()) {
                    builder.addHeader(header.getName(), header.getValue());
                }
                final KernelWebSocket socket = new KernelWebSocket(request);
                socket.delegate = webSocketClient.newWebSocket(builder.build(), new okhttp3.WebSocketListener() {
                    @Override
                    public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                        socket.delegate = webSocket;
                        listener.onOpen(socket);
                    }

                    @Override
                    public void onMessage(okhttp3.WebSocket webSocket, String text) {
                        listener.onMessage(socket, text);
                    }

                    @Override
                    public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                        listener.onClosed(socket, code, reason);
                    }

                    @Override
                    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                        listener.onFailure(socket, t);
                    }
                });
                return socket;
            }
        };
    }

    /**
     * A web socket on the kernel's OkHttp client; its OkHttp socket is set before the first
     * callback can use it.
     */
    private static final class KernelWebSocket implements WebSocket {
        private final Request request;
        private volatile okhttp3.WebSocket delegate;

        KernelWebSocket(Request request) {
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public boolean send(String text) {
            return delegate.send(text);
        }

        @Override
        public boolean close(int code, String reason) {
            return delegate.close(code, reason);
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }
    }

    /**
     * A call factory of its own for the injector: an OkHttp client that the injector has set up,
     * beside a long-connection service with the injector's rx interceptors added.
     */
    @Override
    public RawCall.Factory newRawCallFactory(@NonNull INetInjector injector) {
        NVNetworkService service = NVNetworkServiceSingleton.getInstance();
        Object[] rxInterceptors = injector.getRxInterceptors();
        Application app = AppContextSingleton.getApplication();
        if (rxInterceptors != null && app != null) {
            NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(app);
            for (Object interceptor : rxInterceptors) {
                if (interceptor instanceof RxInterceptor) {
                    builder.addRxInterceptor((RxInterceptor) interceptor);
                }
            }
            service = builder.build();
        }
        return Ok3NvCallFactory.create(injectedClient(injector), service);
    }

    /**
     * No analyzer is set up in this build, so the path goes out as it is.
     */
    @Override
    public String appendAnalyzeParams(String path) {
        return path;
    }

    private OkHttpClient client() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = newBuilder().build();
                }
            }
        }
        return client;
    }

    /**
     * Injector failures are only logged; the client is still built with what was applied.
     */
    private static OkHttpClient injectedClient(INetInjector injector) {
        OkHttpClient.Builder builder = newBuilder();
        try {
            injector.injectOkHttp3Builder(builder);
        } catch (Throwable e) {
            Log.e(TAG, "inject OkHttp3 Builder exception. " + Log.getStackTraceString(e));
        }
        return builder.build();
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS);
    }
}
