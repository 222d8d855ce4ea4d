// Stand-in for the network library's RxJava 1 adapter: methods returning Observable<T> or
// Observable<Response<T>> run their call when subscribed, on the given scheduler if any.
package com.sankuai.meituan.retrofit2.adapter.rxjava;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.CallAdapter;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

public final class RxJavaCallAdapterFactory extends CallAdapter.Factory {
    private final Scheduler scheduler;

    private RxJavaCallAdapterFactory(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public static RxJavaCallAdapterFactory create() {
        return new RxJavaCallAdapterFactory(null);
    }

    public static RxJavaCallAdapterFactory createWithScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        return new RxJavaCallAdapterFactory(scheduler);
    }

    @Override
    public CallAdapter<?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (!(returnType instanceof ParameterizedType)
                || ((ParameterizedType) returnType).getRawType() != Observable.class) {
            return null;
        }
        Type observableType = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        if (observableType instanceof ParameterizedType
                && ((ParameterizedType) observableType).getRawType() == Response.class) {
            Type responseType = ((ParameterizedType) observableType).getActualTypeArguments()[0];
            return new Adapter(responseType, scheduler, true);
        }
        return new Adapter(observableType, scheduler, false);
    }

    private static final class Adapter implements CallAdapter<Observable<?>> {
        private final Type responseType;
        private final Scheduler scheduler;
        private final boolean wrapResponse;

        Adapter(Type responseType, Scheduler scheduler, boolean wrapResponse) {
            this.responseType = responseType;
            this.scheduler = scheduler;
            this.wrapResponse = wrapResponse;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public <R> Observable<?> adapt(final Call<R> call) {
            Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    Call<R> clone = call.clone();
                    try {
                        Response<R> response = clone.execute();
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        if (wrapResponse) {
                            subscriber.onNext(response);
                        } else if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                        } else {
                            subscriber.onError(new IOException("HTTP " + response.code() + " " + response.message()));
                            return;
                        }
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(t);
                        }
                    }
                }
            });
            return scheduler != null ? observable.subscribeOn(scheduler) : observable;
        }
    }
}
