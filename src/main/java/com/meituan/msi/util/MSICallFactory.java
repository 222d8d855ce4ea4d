/*
 * Chooses the network call factory and builds interceptor lists, all through process-wide static
 * state. configure stores an optional custom factory and data source, setCustomEnabled stores an
 * override switch, and addInterceptor grows a shared interceptor list. Two built-in OkHttp3-backed
 * factories are created lazily: the default one from the base client and the backup one from the
 * deprecated client. selectCallFactory and getCallFactory both prefer the custom factory but fall
 * back to different built-ins. Calls made before configure therefore get a built-in factory.
 */
package com.meituan.msi.util;

import android.content.Context;

import com.meituan.msi.api.network.INetDataSource;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.ArrayList;
import java.util.List;

public class MSICallFactory {

    /**
     * The two built-in factories are volatile so the double-checked lazy creation publishes a
     * fully built object to other threads.
     */
    private static volatile RawCall.Factory defaultCallFactory;
    private static volatile RawCall.Factory backupCallFactory;
    /**
     * Null until configure sets it; while null, both selectors fall back to a built-in factory.
     */
    private static RawCall.Factory customCallFactory;
    /**
     * Tri-state switch: null defers to the caller's searchingTraceId flag, and true or false
     * overrides it.
     */
    private static Boolean customEnabled;
    private static INetDataSource dataSource;

    /**
     * Global interceptors added through addInterceptor. getInterceptors appends them to every
     * per-call list.
     */
    private static final List<Interceptor> interceptors = new ArrayList<>();

    /**
     * 选择单个 call factory
     * 优先级 customCallFactory > default call factory
     *
     * @return the call factory
     */
    public static RawCall.Factory selectCallFactory(boolean searchingTraceId) {
        // Example: with the switch null, searchingTraceId true and a custom factory configured,
        // the custom factory is returned. After setCustomEnabled(false), the default factory is
        // returned whatever the caller passes.
        boolean customEnabled = MSICallFactory.customEnabled != null ? MSICallFactory.customEnabled : searchingTraceId;
        if (customEnabled && customCallFactory != null) {
            return customCallFactory;
        }
        return getDefaultCallFactory();
    }

    public static List<Interceptor> getInterceptors(boolean searchingTraceId) {
        List<Interceptor> interceptors = Interceptors.RetrofitMt.createInterceptors(searchingTraceId);
        // The registered global interceptors go after the ones built for this call, so the
        // per-call interceptors come first in the list.
        interceptors.addAll(MSICallFactory.interceptors);
        return interceptors;
    }

    private static RawCall.Factory getDefaultCallFactory() {
        if (MSICallFactory.defaultCallFactory == null) {
            // Double-checked locking: the second null test stops two racing threads from each
            // building a client-backed factory.
            synchronized (MSICallFactory.class) {
                if (MSICallFactory.defaultCallFactory == null) {
                    MSICallFactory.defaultCallFactory = OkHttp3CallFactory.create(OkHttpFactory.getInstance().getBaseClient());
                }
            }
        }
        return MSICallFactory.defaultCallFactory;
    }

    public static RawCall.Factory getCallFactory() {
        // Unlike selectCallFactory, this ignores the customEnabled switch, and its fallback is the
        // backup factory, not the default one.
        if (customCallFactory != null) {
            return customCallFactory;
        }
        return getBackupCallFactory();
    }

    private static RawCall.Factory getBackupCallFactory() {
        if (MSICallFactory.backupCallFactory == null) {
            synchronized (MSICallFactory.class) {
                if (MSICallFactory.backupCallFactory == null) {
                    MSICallFactory.backupCallFactory = OkHttp3CallFactory.create(OkHttpFactory.getInstance().getDeprecatedClient());
                }
            }
        }
        return MSICallFactory.backupCallFactory;
    }


    public static List<Interceptor> getSiuaInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new Interceptors.SiuaInterceptor());
        return interceptors;
    }


    public static List<Interceptor> createInterceptors(Context context, boolean withCip, boolean withSinfo) {
        List<Interceptor> interceptors = new ArrayList<>();
        // When Interceptors is disabled, an empty list is returned whatever withCip and withSinfo
        // say.
        if (Interceptors.isEnabled()) {
            // 签名拦截器
            if (withCip) {
                interceptors.add(new Interceptors.SignInterceptor(context));
            }
            // siua拦截器
            if (withSinfo) {
                interceptors.add(new Interceptors.SiuaInterceptor());
            }
        }
        return interceptors;
    }

    public static void configure(RawCall.Factory callFactory, INetDataSource dataSource) {
        // Passing a null callFactory clears the custom factory, so both selectors go back to their
        // built-in factories.
        MSICallFactory.customCallFactory = callFactory;
        MSICallFactory.dataSource = dataSource;
    }

    public static void addInterceptor(Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    public static INetDataSource getDataSource() {
        return MSICallFactory.dataSource;
    }

    public static boolean isDefaultCallFactory(RawCall.Factory source) {
        // Identity comparison. It stays false until the default factory has been built by
        // selectCallFactory, and a backup or custom factory never matches.
        return source != null && source == defaultCallFactory;
    }

    /**
     * 覆盖 selectCallFactory 的开关，为 null 时使用调用方传入的值
     */
    public static void setCustomEnabled(final Boolean customEnabled) {
        MSICallFactory.customEnabled = customEnabled;
    }
}
