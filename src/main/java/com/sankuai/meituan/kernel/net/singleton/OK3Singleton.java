/*
 * Builds and caches the OkHttp3 clients the network layer hands out: five shared clients, each
 * held in its own holder class and picked by a string key in getClientByKey, plus an uncached
 * client built per call around an INetInjector. Every shared client starts from OkHttp3Builder's
 * timeout, cookie and socket setup. All but the statistics client then get HTTP DNS from
 * Http3DnsConfig, and each adds its own interceptor chain. The holders rely on JVM class
 * initialization, so a client is built only the first time its key is requested, and at most once.
 */
package com.sankuai.meituan.kernel.net.singleton;

import android.app.Application;
import android.util.Log;

import com.meituan.android.risk.mtretrofit.interceptors.Ok3CandyInterceptor;
import com.sankuai.meituan.kernel.net.INetInjector;
import com.sankuai.meituan.kernel.net.WebSocketInjector;
import com.sankuai.meituan.kernel.net.base.NetAnalyseInfoSingleton;
import com.sankuai.meituan.kernel.net.httpDns.Http3DnsConfig;
import com.sankuai.meituan.kernel.net.okhttp3.OkApiAnalyzerInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkAppMockInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkCandyWithMockInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDNSInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDevmodeHttpInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDpMonitorInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkDpNetExceptionMonitorInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkInnerTunnelChangeInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkLastInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkMetricxInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkNetLabInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkSimuNetTimeoutIntercceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkTraceIdInterceptor;
import com.sankuai.meituan.kernel.net.okhttp3.OkUserAgentInterceptor;
import com.sankuai.meituan.kernel.net.tunnel.TunnelConfig;
import com.sankuai.meituan.kernel.net.utils.LogUtil;
import com.sankuai.meituan.kernel.net.utils.StorageUtil;

import okhttp3.OkHttpClient;

class OK3Singleton {

    /**
     * The five keys accepted by getClientByKey; each maps to exactly one holder below, and
     * matching uses String.equals, so it is exact and case-sensitive.
     */
    static final String DEFAULT_KEY = "okdefault"; //默认
    static final String STATISTICS_KEY = "statistics"; //统计信息
    static final String ANALYSER_KEY = "analyser"; //接口分析
    static final String UUID_KEY = "uuid"; //UUID等场景
    static final String API_KEY = "api"; //API接口

    /**
     * 根据key获取Okhttp3实例
     *
     * @param key 为null时返回getApiClient，不支持的key抛出IllegalArgumentException
     */
    static OkHttpClient getClientByKey(String key) {
        // A null key is treated as the API key, so getClientByKey(null) and getClientByKey("api")
        // return the same instance.
        if (key == null) {
            return getApiClient();
        }
        // Only the branch taken touches its holder class, so asking for "uuid" builds the UUID
        // client without building the others.
        if (key.equals(DEFAULT_KEY)) {
            return DefaultSingletonHolder.client;
        } else if (key.equals(STATISTICS_KEY)) {
            return StatisticsSingletonHolder.client;
        } else if (key.equals(ANALYSER_KEY)) {
            return AnalyseSingletonHolder.client;
        } else if (key.equals(UUID_KEY)) {
            return UUIDSingletonHolder.client;
        } else if (key.equals(API_KEY)) {
            return APISingletonHolder.client;
        } else {
            // Any other key, including a different case such as "API", ends here with an unchecked
            // exception.
            throw new IllegalArgumentException("key: " + key + "not supported");
        }
    }

    /**
     * 创建一个已经被注入INetInjector的OkHttpClient实例，不使用缓存
     */
    static OkHttpClient createInjectedClient(INetInjector injector) {
        // Unlike the cached clients, this starts from a bare OkHttpClient.Builder, so it gets
        // OkHttp's own timeouts and no cookie jar or socket factory unless the injector sets them.
        Application app = NetAnalyseInfoSingleton.getApplication();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = Http3DnsConfig.withHttpDns(builder, app);

        // The injector customizes the builder before the fixed interceptors below are added. If it
        // throws, the error is logged and swallowed, whatever it changed before failing stays in
        // place, and the client is still built.
        try {
            if (injector != null) {
                injector.injectOkHttp3Builder(builder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.log("inject OkHttp3 Builder exception. " + Log.getStackTraceString(e));
        }

        // Inserting at index 0 puts the metrics interceptor ahead of any interceptors the injector
        // added, so it sees each request first and its response last; the interceptors below are
        // appended after the injector's.
        builder.interceptors().add(0, new OkMetricxInterceptor("Custom"));
        builder.addInterceptor(new OkTraceIdInterceptor());
        if (injector != null && injector.isAppMockEnabled()) {
            builder.addInterceptor(new OkAppMockInterceptor());
        }
        // The risk interceptor is added only when all four checks pass; the storage check runs
        // only after the injector and tunnel config already allow it.
        if (injector != null && injector.isRiskEnabled()
                && TunnelConfig.isUseRiskAtInjector() && StorageUtil.isCandyEnabled(app)) {
            builder.addInterceptor(new Ok3CandyInterceptor(app));
        }
        // instanceof is false for null, so a missing injector still gets the tunnel-change
        // interceptor; only WebSocket injectors skip it.
        if (!(injector instanceof WebSocketInjector)) {
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
        }
        return builder.build();
    }

    private OK3Singleton() {
    }

    /**
     * 默认Okhttp客户端
     */
    static OkHttpClient getApiClient() {
        // Reads the same holder as getClientByKey("api"), so it triggers the same one-time build.
        return APISingletonHolder.client;
    }

    /* --- 内部静态类的实例化持有器 --- */

    /**
     * statisticsSingleton
     */
    private static class StatisticsSingletonHolder {

        /**
         * Assigned during the holder's class initialization. If createClient throws, the JVM
         * reports an initialization error, and later accesses to this holder fail as well.
         */
        private static OkHttpClient client = createClient();

        private static OkHttpClient createClient() {
            OkHttpClient.Builder builder = OkHttp3Builder.newConfiguredBuilder();
            // Appending to interceptors() has the same effect as addInterceptor. This client gets
            // no HTTP DNS and only the mock interceptor on top of the base builder.
            builder.interceptors().add(new OkAppMockInterceptor());
            return builder.build();
        }
    }

    /**
     * 接口分析
     */
    private static class AnalyseSingletonHolder {

        private static OkHttpClient client = createClient();

        private static OkHttpClient createClient() {
            Application app = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = OkHttp3Builder.newConfiguredBuilder();
            builder = Http3DnsConfig.withHttpDns(builder, app);
            // Indexes 0 and 1 place the exception monitor first and the general monitor second,
            // ahead of every appended interceptor, so both wrap the whole chain that follows.
            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            builder.addInterceptor(new OkDNSInterceptor());
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getAnalyseInfos()));
            builder.addInterceptor(new OkUserAgentInterceptor());
            // This is a different Ok3CandyInterceptor class from the imported one, so it is
            // referenced by its full name.
            builder.addInterceptor(new com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor(app));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }

    /**
     * APISingleton，接口默认实现
     */
    private static class APISingletonHolder {

        private static OkHttpClient client = createClient();

        private static OkHttpClient createClient() {
            LogUtil.log("OK3Singleton$APISingletonHolder createInstance()");
            Application app = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = OkHttp3Builder.newConfiguredBuilder();
            builder = Http3DnsConfig.withHttpDns(builder, app);
            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            // Index 2 puts the metrics interceptor right after the two monitors, tagged "okhttp"
            // to tell it apart from the "Custom" and "defaultokhttp" tags used elsewhere.
            builder.interceptors().add(2, new OkMetricxInterceptor("okhttp"));
            // Appended interceptors run in the order they are added, so dev-mode and
            // simulated-timeout handling see the request before mock, DNS and trace-id.
            builder.addInterceptor(new OkDevmodeHttpInterceptor());
            builder.addInterceptor(new OkSimuNetTimeoutIntercceptor(app));
            builder.addInterceptor(new OkAppMockInterceptor());
            builder.addInterceptor(new OkDNSInterceptor());
            builder.addInterceptor(new OkTraceIdInterceptor());
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getAnalyseInfos()))
                    .addInterceptor(new OkUserAgentInterceptor())
                    .addInterceptor(new OkCandyWithMockInterceptor(app));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            // The net lab interceptor is added only in debug2 mode and goes last, after the
            // tunnel-change interceptor.
            if(NetAnalyseInfoSingleton.isDebug2()) {
                builder.addInterceptor(new OkNetLabInterceptor());
            }
            return builder.build();
        }
    }

    /**
     * UUID的单例
     */
    private static class UUIDSingletonHolder {

        private static OkHttpClient client = createClient();

        private static OkHttpClient createClient() {
            Application app = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = OkHttp3Builder.newConfiguredBuilder();
            builder = Http3DnsConfig.withHttpDns(builder, app);

            builder.interceptors().add(0, new OkDpNetExceptionMonitorInterceptor());
            builder.interceptors().add(1, new OkDpMonitorInterceptor());
            builder.addInterceptor(new OkDevmodeHttpInterceptor());
            builder.addInterceptor(new OkSimuNetTimeoutIntercceptor(app));
            builder.addInterceptor(new OkAppMockInterceptor());
            // Here the debug-only net lab interceptor sits before DNS, earlier in the chain than
            // in the API client.
            if(NetAnalyseInfoSingleton.isDebug2()) {
                builder.addInterceptor(new OkNetLabInterceptor());
            }
            builder.addInterceptor(new OkDNSInterceptor());
            // This has the same analyzer, user-agent and candy-with-mock tail as the API client,
            // but the UUID chain has no metrics or trace-id interceptor.
            builder.addInterceptor(new OkApiAnalyzerInterceptor(ApiAnalyzerSingleton.getInstance(), NetAnalyseInfoSingleton.getAnalyseInfos()))
                    .addInterceptor(new OkUserAgentInterceptor())
                    .addInterceptor(new com.sankuai.meituan.kernel.net.okhttp3.OkCandyWithMockInterceptor(app));
            builder.addInterceptor(new OkLastInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }

    /**
     * defaultSingleton
     */
    private static class DefaultSingletonHolder {

        private static OkHttpClient client = createClient();

        private static OkHttpClient createClient() {
            LogUtil.log("OK3Singleton$DefaultSingletonHolder createInstance()");
            Application app = NetAnalyseInfoSingleton.getApplication();
            OkHttpClient.Builder builder = OkHttp3Builder.newConfiguredBuilder();
            builder = Http3DnsConfig.withHttpDns(builder, app);
            // The default client has no monitors; its metrics interceptor at index 0 runs first
            // and is tagged "defaultokhttp".
            builder.interceptors().add(0, new OkMetricxInterceptor("defaultokhttp"));
            builder.addInterceptor(new OkTraceIdInterceptor());
            builder.addInterceptor(new OkAppMockInterceptor());
            builder.addInterceptor(new OkInnerTunnelChangeInterceptor());
            return builder.build();
        }
    }

}
