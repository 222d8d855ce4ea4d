/*
 * Default strategy provider, used when neither the manager nor ServiceLoader supplies one. Most
 * hooks return empty results: an empty bundle URL, and null for the interceptor and both
 * listeners. City control is a stub, and the raw call factory wraps a new OkHttpClient. The shared
 * objects are created lazily in static synchronized methods, so each is built at most once and
 * every caller reuses it.
 */
package com.meituan.android.mrn.config;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.android.mrn.component.mrnwebview.OnAppendAnalyzeParamsListener;
import com.meituan.android.mrn.config.city.CityData;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.engine.MApiServiceProviderImpl;
import com.meituan.android.mrn.module.MRNRequestInterceptor;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import okhttp3.OkHttpClient;

public class MRNStrategyProviderImpl extends AbstractMRNStrategyProvider {
    private static volatile MRNStrategyProviderImpl instance;
    private static ICityControl cityControl;
    private static RawCall.Factory callFactory;

    /**
     * The stub reports city id 0 for both the current and the located city, and null data for any
     * city id. It is created once and shared.
     */
    public static synchronized ICityControl getDefaultCityControl() {
        if (cityControl == null) {
            cityControl = new ICityControl() {
                @Override
                public long getCurrentCityId() {
                    return 0;
                }

                @Override
                public long getLocatedCityId() {
                    return 0;
                }

                @Override
                public CityData getCityData(long cityId) {
                    return null;
                }
            };
        }
        return cityControl;
    }

    /**
     * Built on the first call. Every later call returns the same factory whatever context is
     * passed.
     */
    public static synchronized RawCall.Factory createCallFactory(Context context) {
        if (callFactory == null) {
            callFactory = OkHttp3CallFactory.create(new OkHttpClient());
        }
        return callFactory;
    }

    /**
     * The whole method is synchronized, so every call takes the class lock, even after the
     * instance exists.
     */
    public static synchronized MRNStrategyProviderImpl getInstance() {
        if (instance == null) {
            instance = new MRNStrategyProviderImpl();
        }
        return instance;
    }

    @Override
    public String getBundleUrl(String module) {
        return "";
    }

    @Override
    public RawCall.Factory createRawCallFactory(Context context) {
        // Delegates to the static factory, so this method and createCallFactory return the same
        // object.
        return createCallFactory(context);
    }

    @Override
    public MRNRequestInterceptor getRequestInterceptor(String url) {
        return null;
    }

    @Override
    public ICityControl getCityControl(Context context) {
        return getDefaultCityControl();
    }

    @Override
    public MApiService getMApiService(Context context) {
        // Delegates to MApiServiceProviderImpl, passing the caller's context.
        return MApiServiceProviderImpl.getInstance().getApiService(context);
    }

    @Override
    public OnAnalyzeParamsListener getAnalyzeParamsListener() {
        return null;
    }

    @Override
    public OnAppendAnalyzeParamsListener getAppendAnalyzeParamsListener() {
        return null;
    }
}
