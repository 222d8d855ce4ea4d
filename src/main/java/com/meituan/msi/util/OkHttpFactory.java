/*
 * Hands out lazily built, process-wide OkHttpClient instances that share one interceptor setup and
 * 10-second timeouts. Every getter is synchronized on the single INSTANCE, builds its client on
 * the first call and caches it in a field. The event, monitor, base and simple clients all run on
 * one shared Dispatcher, so they draw from the same pool of 20 concurrent calls. The deprecated
 * client has its own Dispatcher with the same limits. release() cancels the work on the shared
 * dispatcher and drops it together with its four clients, so the next getter call rebuilds them.
 */
package com.meituan.msi.util;

import com.meituan.msi.api.network.okhttp3.MonitorInterceptor;
import com.meituan.msi.api.network.okhttp3.OkHttp3EventMonitor;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpFactory {
    /**
     * Used as the connect, read and write timeout by every client except the event client, which
     * reads the equal per-instance fields below.
     */
    public static final long DEFAULT_TIMEOUT_MS = 10_000;  //默认超时时间 10秒

    private final long connectTimeoutMs = 10_000;
    private final long readTimeoutMs = 10_000;
    private final long writeTimeoutMs = 10_000;
    private final long callTimeoutMs = 10_000;
    /**
     * Cached clients stay null until their getter first runs; release() resets the four built on
     * the shared dispatcher back to null.
     */
    private OkHttpClient baseClient;
    private OkHttpClient eventClient;
    private OkHttpClient simpleClient;
    private OkHttpClient monitorClient;
    private OkHttpClient deprecatedClient;
    /**
     * Shared by the event, monitor, base and simple clients, and created again lazily after
     * release().
     */
    private Dispatcher dispatcher;
    /**
     * Backs only the deprecated client, so its calls queue separately from the shared dispatcher
     * and release() does not cancel them.
     */
    private Dispatcher secondaryDispatcher;

    private OkHttpFactory() {
    }

    private static final OkHttpFactory INSTANCE = new OkHttpFactory();

    /**
     * Called only from synchronized getters that already hold the monitor, so the lazy creation
     * cannot race. The per-host limit equals the total, so a single host may use all 20 slots, and
     * OkHttp queues further async calls until one frees.
     */
    private synchronized Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
            dispatcher.setMaxRequests(20);
            dispatcher.setMaxRequestsPerHost(20);
        }
        return dispatcher;
    }

    private synchronized Dispatcher getSecondaryDispatcher() {
        if (secondaryDispatcher == null) {
            secondaryDispatcher = new Dispatcher();
            secondaryDispatcher.setMaxRequests(20);
            secondaryDispatcher.setMaxRequestsPerHost(20);
        }
        return secondaryDispatcher;
    }

    public synchronized void release() {
        if (dispatcher != null) {
            // Because the four clients share this dispatcher, this aborts their queued and running
            // calls at once. The null check turns a second release() into a no-op.
            dispatcher.cancelAll();
            dispatcher = null;
            // The clients are dropped together with the dispatcher so that no cached client keeps
            // pointing at the cancelled one; the next getter builds a new dispatcher and a new
            // client.
            monitorClient = baseClient = simpleClient = eventClient = null;
        }
    }

    public synchronized OkHttpClient getEventClient() {
        if (eventClient == null) {
            // Application interceptors run in the order they are added, so the outer one sees each
            // request before the inner one. Besides that shared chain, this client adds the MMP
            // event listener for per-call events.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptors.OkHttp.outerInterceptor())
                    .addInterceptor(Interceptors.OkHttp.innerInterceptor())
                    .eventListener(new OkHttp3EventMonitor.MMPEventListener());


            eventClient = builder.build();
        }
        return eventClient;
    }

    /**
     * 不建议使用该实例
     */
    @Deprecated
    public synchronized OkHttpClient getDeprecatedClient() {
        if (deprecatedClient == null) {
            // Uses the same interceptor chain as the base client but runs on the secondary
            // dispatcher, so its load does not count against the shared 20-request limit.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .dispatcher(getSecondaryDispatcher()) // 次要的
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptors.OkHttp.outerInterceptor())
                    .addInterceptor(Interceptors.OkHttp.innerInterceptor());

            deprecatedClient = builder.build();
        }
        return deprecatedClient;
    }

    public synchronized OkHttpClient getMonitorClient() {
        if (monitorClient == null) {
            // The MonitorInterceptor is added after the outer and inner ones, so it runs innermost
            // of the three; the event listener is attached as well.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptors.OkHttp.outerInterceptor())
                    .addInterceptor(Interceptors.OkHttp.innerInterceptor())
                    .addInterceptor(new MonitorInterceptor())
                    .eventListener(new OkHttp3EventMonitor.MMPEventListener());
            monitorClient = builder.build();
        }
        return monitorClient;
    }

    public synchronized OkHttpClient getBaseClient() {
        if (baseClient == null) {
            // Configured exactly like the simple client, but the two are still separate instances
            // that share the dispatcher.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptors.OkHttp.outerInterceptor())
                    .addInterceptor(Interceptors.OkHttp.innerInterceptor());

            baseClient = builder.build();
        }
        return baseClient;
    }

    public synchronized OkHttpClient getSimpleClient() {
        if (simpleClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .dispatcher(getDispatcher())
                    .connectTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(Interceptors.OkHttp.outerInterceptor())
                    .addInterceptor(Interceptors.OkHttp.innerInterceptor());

            simpleClient = builder.build();
        }
        return simpleClient;
    }

    /**
     * Eager singleton: INSTANCE is created at class load, so no locking is needed here; the lazy
     * work happens in the getters.
     */
    public static OkHttpFactory getInstance() {
        return INSTANCE;
    }

}
