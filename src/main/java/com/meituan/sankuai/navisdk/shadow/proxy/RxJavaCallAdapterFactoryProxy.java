/*
 * Adapts an RxJavaCallAdapterFactory to the CallAdapterProxy.Factory type. get asks the wrapped
 * factory for a CallAdapter and, when it gets one, returns a CallAdapterProxy that passes adapt
 * and responseType straight through. createWithScheduler builds the wrapped factory with RxJava's
 * io scheduler, and the getter returns that same factory.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallAdapterProxy;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import rx.schedulers.Schedulers;

/**
 * 代理类力RxJavaCallAdapterFactory，在Retrofitt中用使用
 */
@Keep
public class RxJavaCallAdapterFactoryProxy extends CallAdapterProxy.Factory {

    private final RxJavaCallAdapterFactory mRxJavaCallAdapterFactory;

    public RxJavaCallAdapterFactoryProxy(RxJavaCallAdapterFactory rxJavaCallAdapterFactory) {
        this.mRxJavaCallAdapterFactory = rxJavaCallAdapterFactory;
    }

    @Override
    public CallAdapterProxy<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // A null result means the wrapped factory does not handle this return type. That null is
        // passed on unchanged instead of being wrapped.
        final CallAdapter<?> callAdapter = mRxJavaCallAdapterFactory.get(returnType, annotations, retrofit);
        if (callAdapter == null) {
            return null;
        }
        return new CallAdapterProxy<Object>() {
            @Override
            public <R> Object adapt(Call<R> call) {
                // Returns whatever the wrapped adapter produces for the call, typed as Object.
                return callAdapter.adapt(call);
            }


            @Override
            public Type responseType() {
                return callAdapter.responseType();
            }
        };
    }

    public static RxJavaCallAdapterFactoryProxy createWithScheduler() {
        // The wrapped factory receives Schedulers.io(). How that scheduler is applied is decided
        // inside RxJavaCallAdapterFactory.
        return new RxJavaCallAdapterFactoryProxy(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));
    }

    public RxJavaCallAdapterFactory getRxJavaCallAdapterFactory() {
        return mRxJavaCallAdapterFactory;
    }
}
