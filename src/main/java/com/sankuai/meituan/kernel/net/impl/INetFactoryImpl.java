package com.sankuai.meituan.kernel.net.impl;

import android.app.Application;

import androidx.annotation.NonNull;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVNetworkService;
import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.IAnalyseInfor;
import com.sankuai.meituan.kernel.net.IMonitorService;
import com.sankuai.meituan.kernel.net.INetFactory;
import com.sankuai.meituan.kernel.net.INetFactoryBuilder;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.singleton.ApiAnalyzerSingleton;
import com.sankuai.meituan.kernel.net.singleton.IOK3Provider;
import com.sankuai.meituan.kernel.net.singleton.OK3ProviderSingleton;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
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

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The network kernel's factory: the call factory of each network stack by its key (the kernel's
 * OkHttp clients, the long-connection service, or both), and call factories built for a
 * business's injector.
 */
public class INetFactoryImpl implements INetFactory {
    /** The kernel's OkHttp client keys: its default client, and the API client with its interceptors. */
    private static final String OK_DEFAULT = "okdefault";
    private static final String OK_API = "api";

    private final Map<String, RawCall.Factory> factories = new ConcurrentHashMap<>();
    private volatile boolean initialized;

    /**
     * Starts following the gateway's remote config (timeouts, trace id, white lists), which the
     * kernel's clients read.
     */
    @Override
    public void init() {
        TunnelConfig.initHornConfig();
        initialized = true;
    }

    @Override
    public void configure(INetFactoryBuilder builder) {
        AppContextSingleton.setApplication(builder.getApplication());
        final IAnalyseInfor analyseInfor = builder.getAnalyseInfor();
        NetAnalyseInfoSingleton.init(builder.getApplication(), null, analyseInfor == null ? null
                : new NetAnalyseInfoSingleton.DebugChanger() {
                    @Override
                    public boolean isDebug() {
                        return analyseInfor.isDebug();
                    }
                });
    }

    /**
     * One factory per key, made on first use: okhttp keys run on the kernel's OkHttp clients
     * (defaultokhttp on its default client, okhttp on its API client; the deprecated statistics
     * and uuid keys on theirs), nvnetwork and mapi keys on the app's long-connection service,
     * oknv on the API client and that service.
     *
     * @throws IllegalArgumentException for a key that names no network stack
     */
    @Override
    public RawCall.Factory getRawCallFactory(String key) {
        RawCall.Factory factory = factories.get(key);
        if (factory == null) {
            IOK3Provider provider = OK3ProviderSingleton.getProvider();
            if (DEFAULT_OKHTTP.equals(key)) {
                factory = OkHttp3CallFactory.create(provider.getClientByKey(OK_DEFAULT));
            } else if (OKHTTP.equals(key)) {
                factory = OkHttp3CallFactory.create(provider.getClientByKey(OK_API));
            } else if (STATISTICS.equals(key) || UUID.equals(key)) {
                factory = OkHttp3CallFactory.create(provider.getClientByKey(key));
            } else if (DEFAULT_NVNETWORK.equals(key) || NVNETWORK.equals(key) || MAPI.equals(key)) {
                factory = NVNetworkCallFactory.create(NVNetworkServiceSingleton.getInstance());
            } else if (OKNV.equals(key)) {
                factory = Ok3NvCallFactory.create(provider.getClientByKey(OK_API), NVNetworkServiceSingleton.getInstance());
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
        final OkHttpClient webSocketClient = OK3ProviderSingleton.getProvider().getClient(injector);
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
                    public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                        webSocket.close(code, reason);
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
     * A call factory of its own for the injector: a kernel OkHttp client that the injector has set
     * up, beside a long-connection service with the injector's rx interceptors added.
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
        return Ok3NvCallFactory.create(OK3ProviderSingleton.getProvider().getClient(injector), service);
    }

    /**
     * The path with the API analyzer's parameters, from the app's analyse info.
     */
    @Override
    public String appendAnalyzeParams(String path) {
        return ApiAnalyzerSingleton.getInstance().appendAnalyzeParams(path, NetAnalyseInfoSingleton.getAnalyseInfos());
    }
}
