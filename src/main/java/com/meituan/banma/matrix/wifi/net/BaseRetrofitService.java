/*
 * Builds three Retrofit clients that share one list of request interceptors: plain OkHttp, NV, and
 * NV with a POST fail-over interceptor. getService hands out dynamic proxies for service
 * interfaces. On each call a proxy works out the method's URL path and picks a client from the
 * method's connection type or from per-URL flags. It reuses or creates that client's
 * implementation, records per-path flags the first time a path is seen, and invokes it. Subclasses
 * supply the context, base URL, defaults and extra interceptors through hooks, and the constructor
 * reads all of them.
 */
package com.meituan.banma.matrix.wifi.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.NVNetworkService;
import com.meituan.banma.matrix.wifi.net.convert.BanmaConverterFactory;
import com.meituan.banma.matrix.wifi.net.interceptor.DefaultHeadersInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.DefaultParamsInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.DefaultQueriesInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.HttpExceptionInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.MtRetrofitCandyInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.NetworkCheckInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork.NvGzipInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork.NvLogcatInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork.NvMonitorInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork.NvPostFailOverInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.okhttp.OkBizMonitorInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.okhttp.OkGzipInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.okhttp.OkLogcatInterceptor;
import com.meituan.banma.matrix.wifi.net.interceptor.okhttp.OkNetMonitorInterceptor;
import com.meituan.banma.matrix.wifi.utils.IotJson;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;
import com.meituan.metrics.traffic.reflection.SharkWrapper;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import com.sankuai.meituan.retrofit2.callfactory.ok3nv.Ok3NvCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注意：请务必通过构造函数的方式去初始化service中的变量！不要通过fields的方式，
 * 因为子类中的fields的初始化会在父类的构造函数后面，而父类会调用到getXXX，导致调用空对象的问题
 */
public abstract class BaseRetrofitService {

    /**
     * Built once in the constructor and never replaced; the proxy chooses among them on every
     * call.
     */
    private Retrofit okHttpRetrofit, nvRetrofit, nvFailOverRetrofit;

    /**
     * Request-level interceptors shared by all three clients. They are added in this order:
     * network check, HTTP exception, headers, queries, params, the optional signing interceptor,
     * then the subclass's custom ones.
     */
    private List<Interceptor> retrofitInterceptors = new ArrayList<>();
    /**
     * Filled from getOkHttpCustomInterceptors before any client is built. Each createOkHttpClient
     * call copies the list into its client.
     */
    private List<okhttp3.Interceptor> okHttpInterceptors = new ArrayList<>();
    /**
     * Filled from getNvCustomInterceptors before the NV clients are built. createNvNetworkService
     * reads it.
     */
    private List<com.dianping.nvnetwork.Interceptor> nvInterceptors = new ArrayList<>();

    /**
     * Service资源的缓存。
     */
    private Map<Class, Object> serviceCache = new HashMap<>();
    /**
     * Maps each client to its interface-to-implementation cache. An interface can therefore have
     * up to three Retrofit implementations, one per client.
     */
    private Map<Retrofit, Map<Class, Object>> retrofitServiceCache = new HashMap<>();

    /**
     * Keyed by the method's URL path and filled by the proxy on first use. The signing controller
     * treats a missing entry as "sign".
     */
    protected Map<String, Boolean> candyEnabledMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Records ServiceMethodParser.shouldReportCat per path. It is protected so subclasses can read
     * it.
     */
    protected Map<String, Boolean> methodFlagMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Per-path switches read by the query and params providers. Only an explicit false suppresses
     * the defaults.
     */
    protected Map<String, Boolean> queriesEnabledMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    protected Map<String, Boolean> paramsEnabledMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    /**
     * Unlike the path-keyed maps, these two are looked up with the full URL built in the proxy.
     * This class only reads them, and an absent or false entry leaves the call on OkHttp.
     */
    protected Map<String, Boolean> nvFailOverEnabledMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
    protected Map<String, Boolean> nvEnabledMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    @NonNull
    protected abstract Context getContext();

    @NonNull
    protected abstract String getBaseUrl();

    public int getPriority() {
        return 100;
    }

    @Nullable
    protected Map<String, String> getDefaultHeaders() {
        return null;
    }

    @Nullable
    protected Map<String, String> getDefaultParams() {
        return null;
    }

    @Nullable
    protected Map<String, String> getDefaultQueries() {
        return null;
    }

    protected boolean isCandyInterceptorEnabled() {
        return true;
    }

    @Nullable
    protected List<Interceptor> getCustomInterceptors() {
        return null;
    }

    @Nullable
    protected List<com.dianping.nvnetwork.Interceptor> getNvCustomInterceptors() {
        return null;
    }

    @Nullable
    protected List<okhttp3.Interceptor> getOkHttpCustomInterceptors() {
        return null;
    }

    protected boolean isMonitorEnabled() {
        return true;
    }

    protected boolean isNvEnabled() {
        return true;
    }

    /**
     * Every hook (context, base URL, defaults, interceptors, isNvEnabled and so on) is called from
     * here, before any subclass constructor body or field initializer has run.
     */
    protected BaseRetrofitService() {
        initRetrofits();
    }

    /**
     * Checks the hook once, at construction. If it returns null or an empty map then, no query
     * interceptor is ever added, even if later calls would return values.
     */
    private void addQueriesInterceptor() {
        Map<String, String> defaultQueries = getDefaultQueries();

        if (defaultQueries == null || defaultQueries.isEmpty()) {
            return;
        }

        if (defaultQueries.isEmpty()) {
            return;
        }

        // The provider calls getDefaultQueries again on every request, so values such as tokens
        // are current. Only a path whose queriesEnabledMap entry is false gets none.
        retrofitInterceptors.add(new DefaultQueriesInterceptor(
                new DefaultQueriesInterceptor.IDefaultQueriesProvider() {
                    @Override
                    public Map<String, String> getDefaultQueries(String url) {
                        if (TextUtils.isEmpty(url)) {
                            return null;
                        }

                        Boolean queriesEnabled = queriesEnabledMap.get(UrlUtils.getPath(url));

                        if (queriesEnabled != null && !queriesEnabled) {
                            return null;
                        }

                        return BaseRetrofitService.this.getDefaultQueries();
                    }
                }
        ));
    }

    /**
     * Must finish before any client is built, because the build steps read the three interceptor
     * lists.
     */
    private void addDefaultInterceptors() {
        retrofitInterceptors.add(new NetworkCheckInterceptor());
        retrofitInterceptors.add(new HttpExceptionInterceptor());
        addHeadersInterceptor();
        addQueriesInterceptor();
        addParamsInterceptor();
        if (isCandyInterceptorEnabled()) {
            // 默认的加签拦截器
            retrofitInterceptors.add(new MtRetrofitCandyInterceptor(
                    getContext(),
                    new MtRetrofitCandyInterceptor.CandyController() {
                        @Override
                        public boolean shouldProcess(String url) {
                            // A path the proxy has not yet recorded is signed. For example, a null
                            // entry returns true.
                            final Boolean aBoolean = candyEnabledMap.get(UrlUtils.getPath(url));
                            return aBoolean == null ? true : aBoolean;
                        }
                    })
            );
        }

        // Custom request interceptors go after all default ones.
        List<Interceptor> customInterceptors = getCustomInterceptors();
        if (customInterceptors != null && customInterceptors.size() > 0) {
            retrofitInterceptors.addAll(customInterceptors);
        }

        List<okhttp3.Interceptor> okInterceptors = getOkHttpCustomInterceptors();
        if (okInterceptors != null && okInterceptors.size() > 0) {
            okHttpInterceptors.addAll(okInterceptors);
        }

        List<com.dianping.nvnetwork.Interceptor> nvInterceptors = getNvCustomInterceptors();
        if (nvInterceptors != null && nvInterceptors.size() > 0) {
            this.nvInterceptors.addAll(nvInterceptors);
        }
    }

    /**
     * Plain client: its own OkHttpClient, the shared request interceptors, responses converted
     * with IotJson's Gson, and Rx call adapters created with Schedulers.io().
     */
    private void buildOkHttpRetrofit() {
        OkHttp3CallFactory okHttp3CallFactory = OkHttp3CallFactory.create(createOkHttpClient());

        okHttpRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callFactory(okHttp3CallFactory)
                .addConverterFactory(BanmaConverterFactory.create(IotJson.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptors(retrofitInterceptors)
                .build();
    }

    /**
     * Same as buildNvRetrofit except that the NV service gets the NvPostFailOverInterceptor.
     */
    private void buildNvFailOverRetrofit() {
        NVNetworkService nvNetworkService = createNvNetworkService(true);

        // Each build makes its own OkHttpClient, so the three clients share no interceptor
        // instances at the OkHttp level.
        Ok3NvCallFactory callFactory = Ok3NvCallFactory.create(createOkHttpClient(), nvNetworkService);
        callFactory.setUseNvNetwork(true);

        nvFailOverRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callFactory(callFactory)
                .addConverterFactory(BanmaConverterFactory.create(IotJson.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptors(retrofitInterceptors)
                .build();
    }

    private void buildNvRetrofit() {
        NVNetworkService nvNetworkService = createNvNetworkService(false);

        Ok3NvCallFactory callFactory = Ok3NvCallFactory.create(createOkHttpClient(), nvNetworkService);
        callFactory.setUseNvNetwork(true);

        nvRetrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .callFactory(callFactory)
                .addConverterFactory(BanmaConverterFactory.create(IotJson.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addInterceptors(retrofitInterceptors)
                .build();
    }

    /**
     * All three conditions must hold, and the map entry must be exactly TRUE. In RetrofitService
     * isNvEnabled returns false, so URL-based selection always ends on OkHttp there.
     */
    private boolean shouldUseNvRetrofit(String url) {
        return isNvEnabled() && NVGlobal.isInit() && Boolean.TRUE.equals(nvEnabledMap.get(url));
    }

    private boolean shouldUseNvFailOverRetrofit(String url) {
        return isNvEnabled() && NVGlobal.isInit() && Boolean.TRUE.equals(nvFailOverEnabledMap.get(url));
    }

    /**
     * When a URL is flagged in both maps, the plain NV client wins over fail-over.
     */
    private Retrofit selectRetrofit(String url) {
        if (shouldUseNvRetrofit(url)) {
            return nvRetrofit;
        }

        if (shouldUseNvFailOverRetrofit(url)) {
            return nvFailOverRetrofit;
        }

        return okHttpRetrofit;
    }

    /**
     * The order matters: interceptors are collected first, then each client is built from those
     * lists.
     */
    private void initRetrofits() {
        addDefaultInterceptors();

        buildOkHttpRetrofit();

        buildNvRetrofit();

        buildNvFailOverRetrofit();
    }

    private void addHeadersInterceptor() {
        final Map<String, String> defaultHeaders = getDefaultHeaders();

        // As with queries, a null or empty result here at construction means no header interceptor
        // for the life of the service.
        if (defaultHeaders == null || defaultHeaders.isEmpty()) {
            return;
        }

        if (defaultHeaders.isEmpty()) {
            return;
        }

        // Unlike queries and params, headers have no per-path switch. They are fetched again on
        // every request.
        retrofitInterceptors.add(new DefaultHeadersInterceptor(new DefaultHeadersInterceptor.IDefaultHeadersProvider() {
            @Override
            public Map<String, String> getDefaultHeaders() {
                return BaseRetrofitService.this.getDefaultHeaders();
            }
        }));
    }

    private void addParamsInterceptor() {
        Map<String, String> defaultParams = getDefaultParams();

        if (defaultParams == null || defaultParams.isEmpty()) {
            return;
        }

        if (defaultParams.isEmpty()) {
            return;
        }

        retrofitInterceptors.add(new DefaultParamsInterceptor(new DefaultParamsInterceptor.IDefaultParamsProvider() {
            @Override
            public Map<String, String> getDefaultParams(String url) {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }

                Boolean paramsEnabled = paramsEnabledMap.get(UrlUtils.getPath(url));

                if (paramsEnabled != null && !paramsEnabled) {
                    return null;
                }

                return BaseRetrofitService.this.getDefaultParams();
            }
        }));
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(@NonNull final Class<T> service) {
        if (serviceCache.get(service) != null) {
            return (T) serviceCache.get(service);
        }

        T serviceObj = (T) Proxy.newProxyInstance(service.getClassLoader(),
                new Class[]{service}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // The path p is the key for all the per-path flag maps below.
                        String p = ServiceMethodParser.buildUrlPath(method, args);
                        int connectionType = ServiceMethodParser.getConnectionType(method);

                        Retrofit retrofit;

                        // 1: OkHttp, 2: NV, 3: NV（POST失败转移）, 其他按url选择
                        if (1 == connectionType) {
                            retrofit = okHttpRetrofit;
                        } else if (2 == connectionType) {
                            retrofit = nvRetrofit;
                        } else if (3 == connectionType) {
                            retrofit = nvFailOverRetrofit;
                        } else {
                            // Only needed for URL-based selection: the base URL joined with the
                            // path, with no query map. An empty result is rejected before a client
                            // is chosen.
                            String url = UrlUtils.buildUrl(getBaseUrl(), p, null);

                            if (TextUtils.isEmpty(url)) {
                                throw new RuntimeException("api service should have an validate url");
                            }

                            retrofit = selectRetrofit(url);
                        }

                        T obj;

                        // retrofitServiceCache is mutated here under its own lock, on whatever
                        // thread calls the proxy.
                        synchronized (retrofitServiceCache) {
                            // Each client's implementation of the interface is created lazily on
                            // first use and then reused.
                            Map<Class, Object> serviceMap = retrofitServiceCache.get(retrofit);

                            if (serviceMap == null) {
                                serviceMap = new HashMap<>();
                                retrofitServiceCache.put(retrofit, serviceMap);
                            }

                            obj = (T) serviceMap.get(service);

                            if (obj == null) {
                                obj = retrofit.create(service);
                                serviceMap.put(service, obj);
                            }
                        }

                        // 仅需要第一次处理即可
                        if (!candyEnabledMap.containsKey(p)) {
                            candyEnabledMap.put(p, ServiceMethodParser.shouldSign(method));
                        }

                        if (!methodFlagMap.containsKey(p)) {
                            methodFlagMap.put(p, ServiceMethodParser.shouldReportCat(method));
                        }

                        if (!queriesEnabledMap.containsKey(p)) {
                            queriesEnabledMap.put(p, ServiceMethodParser.shouldAddDefaultQueries(method));
                        }

                        if (!paramsEnabledMap.containsKey(p)) {
                            paramsEnabledMap.put(p, ServiceMethodParser.shouldAddDefaultParams(method));
                        }

                        // Finds the same-named method with the same parameter types on the
                        // Retrofit implementation, so the call is forwarded unchanged.
                        Method invokeMethod = resolveMethod(obj, method);

                        // Exceptions thrown by the implementation arrive wrapped in
                        // InvocationTargetException, as with any reflective call.
                        Object object = invokeMethod.invoke(obj, args);

                        // Observables are re-targeted so subscribers run on the Android main
                        // thread. Any other return type passes through untouched.
                        if (object instanceof Observable) {
                            return ((Observable) object).observeOn(AndroidSchedulers.mainThread());
                        }

                        return object;
                    }
                });
        serviceCache.put(service, serviceObj);
        return serviceObj;
    }

    /**
     * Interceptors are added to the NV builder in this order: monitor, custom ones, fail-over only
     * when postFailOver is true, logcat, then gzip.
     */
    protected NVNetworkService createNvNetworkService(boolean postFailOver) {
        final NVDefaultNetworkService.Builder builder = new NVDefaultNetworkService.Builder(getContext());

        // Shark
        SharkWrapper.wrap(builder);

        builder.addInterceptor(new NvMonitorInterceptor());

        if (nvInterceptors != null && !nvInterceptors.isEmpty()) {
            for (com.dianping.nvnetwork.Interceptor customInterceptor : nvInterceptors) {
                builder.addInterceptor(customInterceptor);
            }
        }

        if (postFailOver) {
            builder.addInterceptor(new NvPostFailOverInterceptor());
        }

        builder.addInterceptor(new NvLogcatInterceptor());

        builder.addInterceptor(new NvGzipInterceptor());

        return builder.build();
    }

    /**
     * Each call returns a new client with 60-second connect, read and write timeouts. Interceptors
     * go in this order: the two monitors if enabled, the custom ones, logcat, then gzip.
     */
    protected OkHttpClient createOkHttpClient() {
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        if (isMonitorEnabled()) {
            clientBuilder.addInterceptor(new OkNetMonitorInterceptor());
            clientBuilder.addInterceptor(new OkBizMonitorInterceptor());
        }

        if (okHttpInterceptors != null && !okHttpInterceptors.isEmpty()) {
            for (okhttp3.Interceptor customInterceptor : okHttpInterceptors) {
                clientBuilder.addInterceptor(customInterceptor);
            }
        }

        clientBuilder.addInterceptor(new OkLogcatInterceptor());
        clientBuilder.addInterceptor(new OkGzipInterceptor());

        return clientBuilder.build();
    }

    /**
     * getMethod only sees public methods, inherited ones included. A missing match throws
     * NoSuchMethodException out of the proxy call.
     */
    private <T> Method resolveMethod(T service, Method method) throws NoSuchMethodException {
        return service.getClass().getMethod(method.getName(), method.getParameterTypes());
    }

    private static final int CONNECT_TIMEOUT_SECONDS = 60;
    private static final int READ_TIMEOUT_SECONDS = 60;
    private static final int WRITE_TIMEOUT_SECONDS = 60;
}
