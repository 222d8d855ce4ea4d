/*
 * A lazily created shared interceptor that, in debug builds, rewrites requests through
 * RxNVNetworkMockInterceptor before passing them down the chain. Its mock switches and data are
 * not kept here. They are forwarded to the RxNVNetworkMockInterceptor singleton, so both
 * interceptors read the same mock state.
 */
package com.dianping.nvnetwork;

/**
 * 单例拦截器
 */
public class NVNetworkMockInterceptor implements Interceptor {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile NVNetworkMockInterceptor instance = null;

    public static NVNetworkMockInterceptor getInstance() {
        if (instance == null) {
            synchronized (NVNetworkMockInterceptor.class) {
                if (instance == null) {
                    instance = new NVNetworkMockInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) {
        Request request = chain.request();
        // debug模式下判断是否需要mock数据，不需要则直接proceed
        if (NVGlobal.debug()) {
            // Both debug mode and the shared mockEnabled flag must hold; otherwise the original
            // request goes on unchanged.
            if (RxNVNetworkMockInterceptor.getInstance().mockEnabled) {
                return chain.proceed(RxNVNetworkMockInterceptor.getInstance().mockRequest(request));
            }
        }
        return chain.proceed(request);
    }

    public void setMockEnabled(boolean enable) {
        // Shorthand that always passes autoInject as true.
        applyMockSettings(enable, true);
    }

    public void applyMockSettings(boolean enable, boolean autoInject) {
        RxNVNetworkMockInterceptor.getInstance().setMockEnabled(enable, autoInject);
    }

    public void setMockData(String mockData) {
        RxNVNetworkMockInterceptor.getInstance().setMockData(mockData);
    }

}
