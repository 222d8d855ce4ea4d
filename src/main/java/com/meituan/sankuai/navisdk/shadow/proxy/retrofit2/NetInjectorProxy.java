/*
 * Builds an INetInjector from plain values, so callers can configure the network stack without
 * implementing the interface. One constructor tunes the OkHttp3 client builder's timeouts, retry
 * flag and interceptors. The other answers the horn, report and Rx interceptor queries.
 * getNetInjector hands the result to RetrofitProxy.Builder.callFactoryWithInjector.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dianping.nvnetwork.RxInterceptor;
import com.sankuai.meituan.kernel.net.INetInjector;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * @see INetInjector
 */
@Keep
public class NetInjectorProxy {
    /**
     * Assigned once by whichever constructor runs, so it is never null after construction.
     */
    private INetInjector netInjector;

    public NetInjectorProxy(long connectTimeout, TimeUnit connectTimeoutUnit,
                            long readTimeout, TimeUnit readTimeoutUnit,
                            long writeTimeout, TimeUnit writeTimeoutUnit,
                            boolean retryOnConnectionFailure, Interceptor[] interceptors) {
        netInjector = new INetInjector() {
            @Override
            public void injectOkHttp3Builder(@NonNull OkHttpClient.Builder builder) {
                // Each timeout pairs its amount with its own unit; for example, 10 and SECONDS
                // give a ten-second connect timeout.
                builder.connectTimeout(connectTimeout, connectTimeoutUnit)
                        .readTimeout(readTimeout, readTimeoutUnit)
                        .writeTimeout(writeTimeout, writeTimeoutUnit)
                        .retryOnConnectionFailure(retryOnConnectionFailure);
                // Interceptors are added in array order and null entries are skipped. The array
                // itself must not be null, since this loop reads it each time injectOkHttp3Builder
                // runs.
                for (Interceptor interceptor : interceptors) {
                    if (interceptor != null) {
                        builder.addInterceptor(interceptor);
                    }
                }
            }
        };
    }

    /**
     * A null or empty rxInterceptors array falls back to the inherited getRxInterceptors(). Methods that the
     * chosen constructor does not override keep INetInjector's own behavior.
     */
    public NetInjectorProxy(final boolean enableHorn,
                            final boolean enableReport,
                            final RxInterceptor[] rxInterceptors) {
        netInjector = new INetInjector() {
            @Override
            public boolean isHornEnabled() {
                return enableHorn;
            }

            @Override
            public boolean isReportEnabled() {
                return enableReport;
            }

            @Override
            public Object[] getRxInterceptors() {
                if (rxInterceptors != null && rxInterceptors.length > 0) {
                    return rxInterceptors;
                }
                return super.getRxInterceptors();
            }
        };
    }

    /**
     * Returns the injector built by the constructor, the same object on every call.
     */
    public INetInjector getNetInjector() {
        return netInjector;
    }
}
