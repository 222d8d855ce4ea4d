/*
 * Base for network modules that build service proxies of type T through RetrofitServiceFacade and
 * unwrap the replies. A subclass passes its API interface class, then calls one of the getApi
 * overloads, and each overload ends in a facade create call with a cache policy and a Gson.
 * getData maps a Response to its payload or throws ServerException, and errorTransformer tags
 * errors with a value. The environment getters forward to the INetEnvironment read from
 * NetEnvironmentHolder when the instance was built.
 */
package com.sankuai.reco.android.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.movie.cache.CachePolicy;
import com.sankuai.reco.android.network.holder.NetEnvironmentHolder;

import java.io.Serializable;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action1;
import rx.functions.Func1;

public class NetworkModuleBase<T> implements INetEnvironment {

    private static final Gson DEFAULT_GSON = new GsonBuilder().create();
    /**
     * This is a raw, shared function, so one instance serves every generic R that getData returns;
     * the casts happen inside extractData.
     */
    private static final Func1 COMPOSER_GET_ADAPTER_DATA =
            o -> extractData(o);
    private final RetrofitServiceFacade mNormalApi;
    protected final Class<T> mApiClass;
    private final INetEnvironment mNetEnvironment;

    public NetworkModuleBase(Class<T> clazz) {
        mNormalApi = RetrofitServiceFacade.getInstance();
        mNetEnvironment = NetEnvironmentHolder.getEnvironment();
        mApiClass = clazz;
    }

    /**
     * A reply that is not successful becomes a ServerException carrying its code and message, so
     * an Rx chain mapped through getData ends in onError instead of emitting.
     */
    private static Object extractData(Object o) {
        Response response = (Response) o;
        if (response.isSuccessful()) {
            return response.getData();
        } else {
            throw new ServerException(response.getErrorCode(), response.getErrorMessage());
        }
    }

    public T getApi(Gson gson, boolean cache) {
        // When cache is true the policy is CachePolicy.STORE_ONLY; when it is false the policy is
        // UNSPECIFIED.
        return cache ? mNormalApi.createDefaultService(mApiClass, CachePolicy.STORE_ONLY, null, gson)
                : mNormalApi.createDefaultService(mApiClass, CachePolicy.UNSPECIFIED, null, gson);
    }

    public T getApi(boolean cache) {
        return getApi(DEFAULT_GSON, cache);
    }

    public T getApi() {
        return getApi(false);
    }

    public T getApi(String endpoint) {
        return mNormalApi.createServiceForUrl(endpoint, mApiClass, CachePolicy.UNSPECIFIED, null, DEFAULT_GSON);
    }

    /**
     * The returned transformer leaves items untouched. On error it attaches value to the
     * throwable's cause chain as an OnNextValue, so error handlers can tell which input the
     * failing stream belonged to.
     */
    public static <T> Observable.Transformer<T, T> errorTransformer(final Object value) {
        return observable -> doOnErrorWithValue(value, observable);
    }

    protected static <R extends Serializable> Func1<Response<R>, R>
    getData() {
        return COMPOSER_GET_ADAPTER_DATA;
    }

    private static void addCauseValue(Object value, Throwable throwable) {
        Exceptions.addCause(throwable, new OnErrorThrowable.OnNextValue(value));
    }

    private static Observable doOnErrorWithValue(final Object value, final Observable observable) {
        return observable.doOnError((Action1<Throwable>) throwable -> addCauseValue(value, throwable));
    }

    @Override
    public int appId() {
        return mNetEnvironment.appId();
    }

    @Override
    public boolean debug() {
        return mNetEnvironment.debug();
    }

    @Override
    public String token() {
        return mNetEnvironment.token();
    }

    @Override
    public long userId() {
        return mNetEnvironment.userId();
    }

    @Override
    public String uuid() {
        return mNetEnvironment.uuid();
    }

    @Override
    public String versionName() {
        return mNetEnvironment.versionName();
    }
}
